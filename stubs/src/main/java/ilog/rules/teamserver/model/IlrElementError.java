// Stand-in for the rule team server's client API (see README): an error found in a rule,
// whose args are the rule's type and element.
package ilog.rules.teamserver.model;

import ilog.rules.teamserver.brm.IlrModelElement;

public class IlrElementError {
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    private final int severity;
    private final String message;
    private final IlrModelElement element;

    public IlrElementError(int severity, String message, IlrModelElement element) {
        this.severity = severity;
        this.message = message;
        this.element = element;
    }

    public int getSeverity() {
        return severity;
    }

    public Object[] getArgs() {
        return new Object[] {element.getType(), element};
    }

    public static String severityToString(int severity) {
        return severity == ERROR ? "error" : "warning";
    }

    public static String errorAsString(IlrElementError error, IlrSession session) {
        return error.message;
    }

    public static class BRLParsingError extends IlrElementError {
        public BRLParsingError(String message, IlrModelElement element) {
            super(ERROR, message, element);
        }

        public IlrModelElement getElement() {
            return super.element;
        }
    }
}
