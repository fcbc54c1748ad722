// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.model.permissions;

import ilog.rules.teamserver.model.IlrApplicationException;

public class IlrPermissionException extends IlrApplicationException {
    public IlrPermissionException(String message) {
        super(message);
    }
}
