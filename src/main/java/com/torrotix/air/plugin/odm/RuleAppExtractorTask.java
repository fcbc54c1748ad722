/*
 * An Ant task that collects server, credential, project, branch, deployment, target and baseline
 * settings through setters fed by build file attributes. execute validates the required ones and
 * runs RuleAppDeployer.extract, printing its result. baseline and fromBaseline cannot both be set:
 * fromBaseline redeploys from an existing baseline, while baseline names the baseline for a fresh
 * extraction.
 */
package com.torrotix.air.plugin.odm;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class RuleAppExtractorTask extends Task {

    protected String server;
    protected String datasource;
    protected String user;
    protected String password;
    protected String project;
    protected String branch;
    protected String deployment;
    protected String target;
    protected String baseline;
    /**
     * When set, extract runs in redeploy mode using this baseline.
     */
    protected String fromBaseline;

    public void setServer(String server) {
        this.server = server;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setDeployment(String deployment) {
        this.deployment = deployment;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setFromBaseline(String fromBaseline) {
        this.fromBaseline = fromBaseline;
    }

    public void setBaseline(String baseline) {
        this.baseline = baseline;
    }

    /**
     * Branch and target are optional and are not checked; extract treats a null branch as the
     * current baseline and a null target as no server.
     */
    public void execute() {

        // check required inputs
        if (this.server == null) {
            throw new BuildException("Server URL is required.");
        }
        if (this.datasource == null) {
            throw new BuildException("Datasource JNDI name is required.");
        }
        if (this.user == null) {
            throw new BuildException("Administrator user name is required.");
        }
        if (this.password == null) {
            throw new BuildException("Password for the administrator is required.");
        }
        if (this.project == null) {
            throw new BuildException("Project Name is required.");
        }
        if (this.deployment == null) {
            throw new BuildException("Deployment Configuration is required.");
        }
        // Empty attribute values count as unset, so an empty baseline does not trip the
        // one-or-the-other check below.
        if (baseline != null && baseline.isEmpty()) {
            baseline = null;
        }
        if (fromBaseline != null && fromBaseline.isEmpty()) {
            fromBaseline = null;
        }
        if (baseline != null && fromBaseline != null) {
            throw new BuildException("Use only one of baseline or fromBaseline option.");
        }

        RuleAppDeployer client = new RuleAppDeployer(server, datasource, user, password);
        try {
            // With fromBaseline "b1" the call gets "b1" and redeploy true; with only baseline "b2"
            // it gets "b2" and false; with neither it gets null and false.
            String result = client.extract(project, branch, deployment, target, fromBaseline != null ? fromBaseline : baseline, fromBaseline != null);
            System.out.println(result);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new BuildException(e);
        } 
    }
}
