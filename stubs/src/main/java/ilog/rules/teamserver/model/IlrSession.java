// Stand-in for the rule team server's client API (see README): a session on a datasource folder.
package ilog.rules.teamserver.model;

import ilog.rules.teamserver.brm.IlrBaseline;
import ilog.rules.teamserver.brm.IlrBrmPackage;
import ilog.rules.teamserver.brm.IlrModelElement;
import ilog.rules.teamserver.brm.IlrServer;
import ilog.rules.teamserver.dsm.IlrDeployment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class IlrSession {
    final File datasource;
    IlrBaseline workingBaseline;
    private final IlrModelInfo modelInfo = new IlrModelInfo();
    private int usages;

    public IlrSession(File datasource) {
        this.datasource = datasource;
    }

    public static Properties load(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }

    public void beginUsage() {
        usages++;
    }

    public void endUsage() {
        usages--;
    }

    public IlrModelInfo getModelInfo() {
        return modelInfo;
    }

    public IlrBrmPackage getBrmPackage() {
        return modelInfo.getBrmPackage();
    }

    public void setWorkingBaseline(IlrBaseline baseline) {
        workingBaseline = baseline;
    }

    /**
     * In this stub only a search on the Server class finds anything, read from servers.properties;
     * any other class gives an empty list, whereas the real session searches the repository for
     * elements of the class given.
     */
    public List<IlrServer> findElements(IlrDefaultSearchCriteria criteria) {
        List<IlrServer> found = new ArrayList<IlrServer>();
        if (criteria.eClass.getName().equals("Server")) {
            Properties servers = load(new File(datasource, "servers.properties"));
            for (String name : servers.stringPropertyNames()) {
                IlrServer server = new IlrServer(new File(datasource, "deployed/" + name), servers.getProperty(name));
                boolean matches = true;
                for (int i = 0; i < criteria.features.size(); i++) {
                    matches &= criteria.values.get(i).equals(server.getPropertyValue(criteria.features.get(i).getName()));
                }
                if (matches) {
                    found.add(server);
                }
            }
        }
        return found;
    }

    /** Checks the rules, then creates the baseline (unless redeploying) and deploys the archive. */
    public IlrArchiveOutput deployDSRuleAppArchive(IlrDeployment deployment, List<IlrServer> servers, String baselineName,
            boolean redeploy, Map<String, String> versions) throws IlrApplicationException, IOException {
        // Unlike the real client API, which builds the ruleapp and deploys it to execution
        // servers, this stub zips the working baseline's .brl files and writes the jar into a
        // folder per server.
        File[] rules = workingBaseline.file.listFiles((folder, name) -> name.endsWith(".brl"));
        Arrays.sort(rules);
        List<IlrElementError> parsingErrors = new ArrayList<IlrElementError>();
        List<IlrElementError> checkingErrors = new ArrayList<IlrElementError>();
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        File project = workingBaseline.file.getParentFile();
        try (ZipOutputStream zip = new ZipOutputStream(archive)) {
            for (File file : rules) {
                byte[] text = Files.readAllBytes(file.toPath());
                String name = file.getName().substring(0, file.getName().length() - 4);
                IlrModelElement rule = new IlrModelElement("brm.ActionRule", file, name);
                // In this stub a rule parses if a word "then" is followed by any text; the real
                // API parses the rule language itself.
                String[] parts = new String(text, "UTF-8").trim().split("\\bthen\\b", 2);
                if (parts.length < 2) {
                    parsingErrors.add(new IlrElementError.BRLParsingError("the rule has no 'then' part", rule));
                } else if (parts[1].trim().isEmpty()) {
                    parsingErrors.add(new IlrElementError.BRLParsingError("the rule has no action after 'then'", rule));
                } else if (!parts[0].matches("if\\b[\\s\\S]*")) {
                    checkingErrors.add(new IlrElementError(IlrElementError.WARNING, "the rule has no condition", rule));
                }
                zip.putNextEntry(new ZipEntry(project.getName() + "/" + file.getName()));
                zip.write(text);
            }
        }
        if (!parsingErrors.isEmpty()) {
            throw new IlrArchiveGenerationException(parsingErrors);
        }
        if (servers.contains(null)) {
            throw new IlrInvalidElementException("The target is not a known execution server");
        }
        if (baselineName != null && !redeploy) {
            File newBaseline = new File(project, baselineName);
            if (newBaseline.exists()) {
                throw new IlrInvalidElementException("The baseline '" + baselineName + "' already exists");
            }
            newBaseline.mkdir();
            for (File file : workingBaseline.file.listFiles()) {
                Files.copy(file.toPath(), new File(newBaseline, file.getName()).toPath());
            }
        }
        byte[] bytes = rules.length == 0 ? new byte[0] : archive.toByteArray();
        String jar = deployment.getRuleAppName() + "-" + deployment.getRuleAppVersion() + ".jar";
        for (IlrServer server : servers) {
            server.file.mkdirs();
            Files.write(new File(server.file, jar).toPath(), bytes);
        }
        return new IlrArchiveOutput(bytes, checkingErrors);
    }
}
