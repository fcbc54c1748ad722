// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.model;

public class IlrConnectException extends IlrApplicationException {
    public IlrConnectException(String message) {
        super(message);
    }
}
