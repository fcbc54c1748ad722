// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.brm;

import java.io.File;

public class IlrServer extends IlrModelElement {
    public IlrServer(File file, String kind) {
        super("brm.Server", file, file.getName());
        properties.put("serverKind", kind);
    }
}
