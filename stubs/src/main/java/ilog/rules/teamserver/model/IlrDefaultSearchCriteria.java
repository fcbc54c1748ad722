// Stand-in for the rule team server's client API (see README): the elements of a class
// whose features hold the values at the same positions.
package ilog.rules.teamserver.model;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;

public class IlrDefaultSearchCriteria {
    final EClass eClass;
    final List<EAttribute> features;
    final List<Object> values;

    public IlrDefaultSearchCriteria(EClass eClass, List<EAttribute> features, List<Object> values) {
        this.eClass = eClass;
        this.features = features;
        this.values = values;
    }
}
