// Stand-in for the rule team server's client API (see README): a deployment configuration,
// with the properties ruleAppName and ruleAppVersion.
package ilog.rules.teamserver.dsm;

import ilog.rules.teamserver.brm.IlrModelElement;

import java.io.File;
import java.util.Properties;

public class IlrDeployment extends IlrModelElement {
    public IlrDeployment(File file, String name, Properties values) {
        super("dsm.Deployment", file, name);
        properties.putAll(values);
    }

    public String getRuleAppName() {
        return (String) getPropertyValue("ruleAppName");
    }

    public String getRuleAppVersion() {
        return (String) getPropertyValue("ruleAppVersion");
    }
}
