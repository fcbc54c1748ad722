// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.brm;

public enum IlrServerKind {
    RES_LITERAL("RES");

    private final String literal;

    IlrServerKind(String literal) {
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }
}
