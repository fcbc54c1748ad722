// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.model;

public class IlrInvalidElementException extends IlrApplicationException {
    public IlrInvalidElementException(String message) {
        super(message);
    }
}
