/*
 * Binds each batch of values to a query parameter named by the prefix followed by the batch key;
 * prefix p and key 2 give p2, matching the names ParameterInBuilder writes.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.core.ValidationHelper;

import jakarta.persistence.Query;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter @Setter @Accessors(chain = true,fluent = true)
public class ParameterInSetter<T> {

    static private final Logger LOGGER = Logger.getLogger(ParameterInSetter.class.getName());


    private Query query;
    private Map<Integer, List<T>> batches;
    private String parameter;
    private ValidationHelper validationHelper;

    public ParameterInSetter(ValidationHelper validationHelper) {
        this.validationHelper = validationHelper;
    }

    public void set() {
        // The query is checked first; a missing batch map is treated as empty, so nothing is
        // bound.
        validationHelper.throwIllegalArgumentExceptionByNameWhenNull(query,"Query");
        if(batches == null)
            batches = Collections.emptyMap();
        // Batch keys are used as given, so they must be the same indexes the predicate was built
        // with.
        batches.entrySet().forEach(entry -> query.setParameter(parameter+entry.getKey(), entry.getValue()));
        String message = String.format("Paramètres de prédicat valeur champ contenue dans liste valeurs assignés. #lot=%s, prefixe paramètre=%s"
                ,batches.size(),parameter);
        LOGGER.log(Level.FINER,message);
    }
}
