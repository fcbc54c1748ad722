// Stand-in for the rule team server's client API (see README).
package ilog.rules.teamserver.model;

public interface IlrSessionFactory {
    void connect(String login, String password, String url, String datasource) throws IlrConnectException;

    IlrSession getSession();
}
