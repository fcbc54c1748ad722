// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.model;

import java.util.List;

public class IlrArchiveGenerationException extends IlrApplicationException {
    private final List<IlrElementError> parsingErrors;

    public IlrArchiveGenerationException(List<IlrElementError> parsingErrors) {
        super(parsingErrors.size() + " rule(s) do not parse");
        this.parsingErrors = parsingErrors;
    }

    public List<IlrElementError> getParsingErrors() {
        return parsingErrors;
    }
}
