// Stand-in for the rule team server's client API (see README): connects to a repository
// folder, given as a file: URL or a plain path, whose datasource folder lists its users.
package ilog.rules.teamserver.client;

import ilog.rules.teamserver.model.IlrConnectException;
import ilog.rules.teamserver.model.IlrSession;
import ilog.rules.teamserver.model.IlrSessionFactory;

import java.io.File;

public class IlrRemoteSessionFactory implements IlrSessionFactory {
    private IlrSession session;

    public void connect(String login, String password, String url, String datasource) throws IlrConnectException {
        String path = url.startsWith("file:") ? url.substring(5) : url;
        if (path.matches("[a-zA-Z][\\w+.-]+:.*")) {
            throw new IlrConnectException("Unsupported server URL: " + url);
        }
        File folder = new File(path, datasource);
        if (!folder.isDirectory()) {
            throw new IlrConnectException("No datasource '" + datasource + "' at " + url);
        }
        if (!password.equals(IlrSession.load(new File(folder, "users.properties")).getProperty(login))) {
            throw new IlrConnectException("Wrong login or password for '" + login + "'");
        }
        session = new IlrSession(folder);
    }

    public IlrSession getSession() {
        return session;
    }
}
