// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.brm;

import java.io.File;

public class IlrRuleProject extends IlrModelElement {
    public IlrRuleProject(File file) {
        super("brm.RuleProject", file, file.getName());
    }
}
