// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.model;

public class IlrApplicationException extends Exception {
    public IlrApplicationException(String message) {
        super(message);
    }
}
