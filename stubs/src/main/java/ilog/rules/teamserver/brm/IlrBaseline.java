// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.brm;

import java.io.File;

public class IlrBaseline extends IlrModelElement {
    public IlrBaseline(File file) {
        super("brm.Baseline", file, file.getName());
    }
}
