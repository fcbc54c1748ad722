// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.brm;

public enum IlrPackageKind {
    DEPLOYMENT_LITERAL
}
