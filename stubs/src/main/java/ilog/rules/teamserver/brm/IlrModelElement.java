// Stand-in for the rule team server's client API (see README): an element of the repository,
// the file or folder that holds it, and its properties by name.
package ilog.rules.teamserver.brm;

import java.io.File;
import java.util.Properties;

public class IlrModelElement {
    public final File file;
    private final String type;
    protected final Properties properties = new Properties();

    public IlrModelElement(String type, File file, String name) {
        this.type = type;
        this.file = file;
        properties.put("name", name);
    }

    public String getName() {
        return (String) getPropertyValue("name");
    }

    public String getType() {
        return type;
    }

    public Object getPropertyValue(String property) {
        return properties.get(property);
    }
}
