/*
 * Connects to a rule team server session, picks a rule project and baseline, builds a RuleApp
 * archive from a named deployment configuration, and saves the archive bytes as a jar file in the
 * working directory. The constructor only stores the connection settings. extract opens the
 * session through init, sets the working baseline, fetches the deployment configuration,
 * optionally resolves one execution server via computeServers and getExecutionServerNamed, and
 * asks the session for the archive. Checking and parsing errors are turned into report lines by
 * treatErrors. The session's usage is ended in a finally block however extract exits.
 */
package com.torrotix.air.plugin.odm;

import ilog.rules.teamserver.brm.IlrBaseline;
import ilog.rules.teamserver.brm.IlrBrmPackage;
import ilog.rules.teamserver.brm.IlrModelElement;
import ilog.rules.teamserver.brm.IlrPackageKind;
import ilog.rules.teamserver.brm.IlrRuleProject;
import ilog.rules.teamserver.brm.IlrServer;
import ilog.rules.teamserver.brm.IlrServerKind;
import ilog.rules.teamserver.client.IlrRemoteSessionFactory;
import ilog.rules.teamserver.dsm.IlrDeployment;
import ilog.rules.teamserver.model.IlrApplicationException;
import ilog.rules.teamserver.model.IlrArchiveGenerationException;
import ilog.rules.teamserver.model.IlrArchiveOutput;
import ilog.rules.teamserver.model.IlrConnectException;
import ilog.rules.teamserver.model.IlrDefaultSearchCriteria;
import ilog.rules.teamserver.model.IlrElementError;
import ilog.rules.teamserver.model.IlrInvalidElementException;
import ilog.rules.teamserver.model.IlrObjectNotFoundException;
import ilog.rules.teamserver.model.IlrSession;
import ilog.rules.teamserver.model.IlrSessionFactory;
import ilog.rules.teamserver.model.IlrSessionHelper;
import ilog.rules.teamserver.model.permissions.IlrPermissionException;
import ilog.rules.teamserver.model.permissions.IlrRoleRestrictedPermissionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;

/**
 * RuleApp Deployer is responsible to creating the RuleApp from the ILOG Rule Team Server.
 */
public class RuleAppDeployer {

    private String serverUrl;
    private String datasource;
    private String login;
    private String password;
    /**
     * Null until init runs; after that it is read by extract, treatErrors and
     * getExecutionServerNamed.
     */
    private IlrSession session;
    private IlrBrmPackage brmPackage;

    /**
     * Needs at least four arguments in the order URL, datasource, login, password; fewer raises
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws IlrConnectException, IlrApplicationException, IOException {
        String serverUrl = args[0];
        String datasource = args[1];
        String login = args[2];
        String password = args[3];
        new RuleAppDeployer(serverUrl, datasource, login, password);
    }

    /**
     * No connection is made here; extract connects later through init.
     */
    public RuleAppDeployer(String serverUrl, String datasource, String login, String password) {
        this.serverUrl = serverUrl;
        this.datasource = datasource;
        this.login = login;
        this.password = password;
    }

    /**
     * Must run before any session use; extract calls it first inside the try whose finally ends
     * the session usage.
     */
    private void init() throws IlrConnectException, IlrObjectNotFoundException, IlrPermissionException {
        IlrSessionFactory factory = new IlrRemoteSessionFactory();
        factory.connect(login, password, serverUrl, datasource);
        session = factory.getSession();
        // Balanced by the endUsage call in extract's finally block.
        session.beginUsage();
        brmPackage = session.getModelInfo().getBrmPackage();
        
    }        

    /**
     * Generates the RuleApp archive for the given deployment configuration and writes it
     * to a jar file in the working directory. When redeploy is set, the archive is taken
     * from the existing baseline named by the baseline parameter.
     */
    public String extract(String projectName, String branchName, String deploymentName, String targetName, String baseline, boolean redeploy)
            throws IlrApplicationException, IlrConnectException, IOException {
        // Collects the formatted error lines first and then the outcome message, which are
        // returned together.
        String result = "";
        try {
            init();
            try {
                IlrRuleProject project = IlrSessionHelper.getProjectNamed(
                        session, projectName);
                // A missing project is reported and thrown, so the archive step is never reached.
                if (project == null) {
                    System.out.println("ERROR: Could not locate project: '" + projectName + "'");
                    throw new IlrObjectNotFoundException(projectName);
                }
                IlrBaseline baselineNamed;
                // Redeploy reads the named existing baseline. A null, empty or "main" branch uses
                // the current baseline. Any other branch name is looked up as a baseline.
                if (redeploy) {
                    System.out.println("Extracting from existing snapshot: " + baseline);
                    baselineNamed = IlrSessionHelper.getBaselineNamed(session, project, baseline);
                    System.out.println("    using the deployment configuration '" + deploymentName + "'");
                } else if (branchName == null || branchName.isEmpty() || branchName.equals("main")) {
                    baselineNamed = IlrSessionHelper.getCurrentBaseline(session, project);
                    System.out.println("Extracting '" + projectName + ":" + branchName + "' rule archive to the baseline '" + baseline + "'");
                    System.out.println("    using the deployment configuration '" + deploymentName + "'");
                } else {
                    baselineNamed = IlrSessionHelper.getBaselineNamed(session, project, branchName);
                    System.out.println("Extracting '" + projectName + ":" + branchName + "' rule archive to the baseline '" + baseline + "'");
                    System.out.println("    using the deployment configuration '" + deploymentName + "'");
                }
                // The deployment configuration lookup below runs after this, with the chosen
                // baseline as the working baseline.
                session.setWorkingBaseline(baselineNamed);

                IlrDeployment deploymentConfig = null;
                try {
                    // An unresolved branch surfaces here as a NullPointerException
                    deploymentConfig = (IlrDeployment) IlrSessionHelper.getElementFromPath(session, deploymentName, IlrPackageKind.DEPLOYMENT_LITERAL);
                } catch (NullPointerException ex) {
                    System.out.println("ERROR: Could not locate managed branch: '" + branchName + "'");
                    throw new IlrObjectNotFoundException(branchName + " for project " + projectName);
                }
                // A null or empty name means no target server, so the archive call gets an empty
                // server list.
                List<IlrServer> ilrServers = Collections.emptyList();
                if (targetName != null && !targetName.isEmpty()) {
                    ilrServers = computeServers(deploymentConfig, targetName);
                    System.out.println("Deploying to target server: " + targetName);
                }
                // Passed to the archive call empty; nothing in this class reads it afterwards.
                HashMap<String, String> rulesetsVersionsMap = new HashMap<String, String>();
                IlrArchiveOutput archive = null;

                System.out.println("");
                // For example, RuleApp name "loans" with version "1.0" gives "loans-1.0", the
                // prefix of the jar name.
                String ruleappName = deploymentConfig.getRuleAppName() + "-"
                        + deploymentConfig.getRuleAppVersion();
                try {
                    // In redeploy mode the baseline argument is null, so no new baseline name is
                    // given; otherwise the caller's baseline name is passed on.
                    if (redeploy) {
                        archive = session.deployDSRuleAppArchive(deploymentConfig,
                                ilrServers, null, redeploy, rulesetsVersionsMap);
                    } else {
                        archive = session.deployDSRuleAppArchive(deploymentConfig,
                                ilrServers, baseline, redeploy, rulesetsVersionsMap);
                    }
                } catch (IlrInvalidElementException ex) {
                    // The message is printed and the exception rethrown, so the finally block
                    // still ends the session usage.
                    System.out.println("ERROR: " + ex.getMessage());
                    throw ex;
                }
                // Checking errors are only reported; they do not stop the archive from being
                // written below.
                List<IlrElementError> errors = archive.getCheckingErrors();
                if (!errors.isEmpty()) {                                                                               
                    result += treatErrors(errors);
                }
                byte[] archiveBytes = archive.getBytes();
                // Null or zero-length bytes write no file and add "No archive generated" to the
                // result.
                if ((archiveBytes != null) && (archiveBytes.length != 0)) {
                    Date today = new Date();
                    int i = 1;
                    // With baseline "b1" the name is "loans-1.0-b1.jar"; with no baseline it is
                    // "loans-1.0-" followed by the current year, month and day as digits.
                    String archiveName = (baseline == null) ? String.format("%s-%tY%tm%td.jar", ruleappName, today, today, today) : String.format("%s-%s.jar", ruleappName, baseline);
                    // If "loans-1.0-b1.jar" exists the next try is "loans-1.0-b1(1).jar", then
                    // "(2)", and so on, because i grows on each pass.
                    while (new File(archiveName).exists()) {
                        // append a counter until the file name is unused
                        archiveName = (baseline == null) ? String.format("%s-%tY%tm%td(%d).jar", ruleappName, today, today, today, i++) : String.format("%s-%s(%d).jar", ruleappName, baseline, i++);
                    }
                    // Closing in finally releases the file handle even when the write or flush
                    // throws.
                    FileOutputStream fo = new FileOutputStream(archiveName);
                    try {
                        fo.write(archiveBytes);
                        fo.flush();
                    } finally {
                        fo.close();
                    }
                    result += archiveName + " created";
                } else {
                    result += "No archive generated";
                }
            } catch (IlrArchiveGenerationException e) {               
                // A generation failure is returned as text listing the parsing errors rather than
                // thrown; other exceptions propagate after the finally block.
                result += " Unable to generate ruleapp:\n";
                result += treatErrors(e.getParsingErrors());                            
            } 

        } finally {            
            // On a first call, session is still null if init failed before getSession, so there is
            // no usage to end.
            if (session != null) {
                session.endUsage();
            }
        }
        return result;
    }   
    
    /**
     * Builds one line per error in the form "[SEVERITY] name(type): message". A String argument
     * starting with "brm." sets the type, with the prefix stripped ("brm.Rule" becomes "Rule"),
     * and a model element argument sets the name. A later matching argument overwrites an earlier
     * one, and an empty list gives "".
     */
    private String treatErrors(List<IlrElementError> parsingErrors) {
        String result = "";
        for (IlrElementError error : parsingErrors) {
            String sev = IlrElementError.severityToString(error.getSeverity());
            String type = "";
            String name = "";
            String msg = IlrElementError.errorAsString(error, session);
            for (Object object : error.getArgs()) {
                if (object instanceof String) {
                    if (((String) object).startsWith("brm.")) {
                        type = ((String) object).substring(4);
                    }
                } else if (object instanceof IlrModelElement) {
                    name = ((IlrModelElement) object).getName();
                }
            }

            // For BRL parsing errors the type and name come from the element itself and override
            // anything taken from the arguments.
            if (error instanceof IlrElementError.BRLParsingError) {
                IlrElementError.BRLParsingError brlError = (IlrElementError.BRLParsingError) error;
                // Drops the first four characters, the same as the "brm." prefix stripping above.
                type = brlError.getElement().getType().substring(4);
                name = (String) brlError.getElement().getPropertyValue("name");
            }

            result += String.format("[%s] %s(%s): %s\n", sev.toUpperCase(), name, type, msg);
        }
        return result;
    }

    /**
     * Searches server elements whose name equals the given name and whose kind is RES. The server
     * is returned only when exactly one matches; no match or several matches give null.
     */
    private IlrServer getExecutionServerNamed(String name)
            throws IlrObjectNotFoundException,
            IlrRoleRestrictedPermissionException {

        IlrBrmPackage brm = session.getBrmPackage();
        List<EAttribute> features = new ArrayList<EAttribute>();
        features.add(brm.getModelElement_Name());
        features.add(brm.getServer_ServerKind());
        List<Object> values = new ArrayList<Object>();
        values.add(name);
        values.add(IlrServerKind.RES_LITERAL.getLiteral());
        List<IlrServer> results = session.findElements(
                new IlrDefaultSearchCriteria(brm.getServer(),
                features, values));
        if (results.size() == 1) {
            return results.get(0);
        }

        return null;
    }

    /**
     * A null or empty name gives an empty list. Otherwise the trimmed name is looked up, and the
     * single entry may be null when getExecutionServerNamed finds no unique match.
     */
    private List<IlrServer> computeServers(IlrDeployment deployment, String serverName)
            throws IlrApplicationException,
            IlrObjectNotFoundException {
        List<IlrServer> ilrServers = new ArrayList<IlrServer>();

        if ((serverName != null) && !serverName.isEmpty()) {
            serverName = serverName.trim();
            ilrServers.add(getExecutionServerNamed(serverName));
        }
        return ilrServers;
    }
}
