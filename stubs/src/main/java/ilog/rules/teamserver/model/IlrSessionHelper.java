// Stand-in for the rule team server's client API (see README): looks up projects, baselines
// and deployment configurations in the session's datasource folder.
package ilog.rules.teamserver.model;

import ilog.rules.teamserver.brm.IlrBaseline;
import ilog.rules.teamserver.brm.IlrModelElement;
import ilog.rules.teamserver.brm.IlrPackageKind;
import ilog.rules.teamserver.brm.IlrRuleProject;
import ilog.rules.teamserver.dsm.IlrDeployment;

import java.io.File;

public class IlrSessionHelper {
    public static IlrRuleProject getProjectNamed(IlrSession session, String name) {
        File folder = new File(session.datasource, name);
        return folder.isDirectory() ? new IlrRuleProject(folder) : null;
    }

    public static IlrBaseline getCurrentBaseline(IlrSession session, IlrRuleProject project) {
        return getBaselineNamed(session, project, "main");
    }

    public static IlrBaseline getBaselineNamed(IlrSession session, IlrRuleProject project, String name) {
        File folder = new File(project.file, name);
        return folder.isDirectory() ? new IlrBaseline(folder) : null;
    }

    /** Throws a NullPointerException when the session has no working baseline. */
    public static IlrModelElement getElementFromPath(IlrSession session, String path, IlrPackageKind kind)
            throws IlrObjectNotFoundException {
        File file = new File(session.workingBaseline.file, path + ".deployment");
        if (!file.isFile()) {
            throw new IlrObjectNotFoundException(path);
        }
        return new IlrDeployment(file, path, IlrSession.load(file));
    }
}
