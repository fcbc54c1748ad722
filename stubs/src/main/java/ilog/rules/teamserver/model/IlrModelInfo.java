// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.model;

import ilog.rules.teamserver.brm.IlrBrmPackage;

public class IlrModelInfo {
    private final IlrBrmPackage brmPackage = new IlrBrmPackage();

    public IlrBrmPackage getBrmPackage() {
        return brmPackage;
    }
}
