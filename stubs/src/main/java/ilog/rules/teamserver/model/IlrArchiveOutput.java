// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.model;

import java.util.List;

public class IlrArchiveOutput {
    private final byte[] bytes;
    private final List<IlrElementError> checkingErrors;

    public IlrArchiveOutput(byte[] bytes, List<IlrElementError> checkingErrors) {
        this.bytes = bytes;
        this.checkingErrors = checkingErrors;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public List<IlrElementError> getCheckingErrors() {
        return checkingErrors;
    }
}
