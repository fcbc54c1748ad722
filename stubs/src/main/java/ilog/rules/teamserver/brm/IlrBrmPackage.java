// Stand-in for the rule team server's client API (see README): the metamodel's class and
// attributes that a server search names.
package ilog.rules.teamserver.brm;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;

public class IlrBrmPackage {
    private final EClass server = EcoreFactory.eINSTANCE.createEClass();
    private final EAttribute modelElementName = attribute("name");
    private final EAttribute serverKind = attribute("serverKind");

    public IlrBrmPackage() {
        server.setName("Server");
    }

    private static EAttribute attribute(String name) {
        EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
        attribute.setName(name);
        return attribute;
    }

    public EClass getServer() {
        return server;
    }

    public EAttribute getModelElement_Name() {
        return modelElementName;
    }

    public EAttribute getServer_ServerKind() {
        return serverKind;
    }
}
