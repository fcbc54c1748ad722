// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.model;

public class IlrObjectNotFoundException extends IlrApplicationException {
    public IlrObjectNotFoundException(String message) {
        super(message);
    }
}
