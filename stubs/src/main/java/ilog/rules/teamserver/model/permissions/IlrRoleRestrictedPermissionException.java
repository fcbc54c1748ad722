// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.model.permissions;

public class IlrRoleRestrictedPermissionException extends IlrPermissionException {
    public IlrRoleRestrictedPermissionException(String message) {
        super(message);
    }
}
