/*
 * Runs a count query returning a single Long, built from either a named query identifier or a JPQL
 * string, with named parameters gathered in a map. count builds the query on first use, binds
 * every stored parameter on each call, executes through SingleResultGetter and logs the result.
 * Setters chain fluently.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = lombok.AccessLevel.PRIVATE)
@Accessors(fluent = true,chain = true)
@Getter @Setter
public class Counter {

    static private final Logger LOGGER = Logger.getLogger(Counter.class.getName());

    String queryString, queryIdentifier;
    TypedQuery<Long> query;
    Map<String, Object> parameters;
    EntityManager entityManager;

    public Counter(EntityManager entityManager) {
        this.entityManager = entityManager;

    }

    public Long count(){
        // The built query is kept, so later changes to queryString or queryIdentifier have no
        // effect until query is set back to null; parameters are rebound on every call.
        if(query == null)
            buildQuery();
        setParameters(query);
        Long count = execute(query);
        // The doubled quote is needed because MessageFormat treats a single quote as an escape;
        // FINER logs only the parameter count, FINEST the full map.
        LOGGER.log(Level.FINER, "Nombre d''élément compté. {0} | #{1} -> #{2}", new Object[]{queryIdentifier ==null?queryString:queryIdentifier,parameters == null?0:parameters.size(),count});
        LOGGER.log(Level.FINEST, "Nombre d''élément compté. {0} | {1} -> #{2}", new Object[]{queryIdentifier ==null?queryString:queryIdentifier,parameters,count});
        return count;
    }

    void buildQuery() {
        // A named query wins when both the identifier and the string are set.
        if (queryIdentifier != null)
            query = entityManager.createNamedQuery(queryIdentifier, Long.class);
        else if(queryString != null)
            query = entityManager.createQuery(queryString,Long.class);
        if(query == null)
            throw new IllegalArgumentException("L'identifiant ou la valeur de la requête est obligatoire");
        LOGGER.finest("Requête construite");
    }

    void setParameters(TypedQuery<Long> query) {
        if(parameters != null)
            for(Map.Entry<String, Object> entry : parameters.entrySet())
                query.setParameter(entry.getKey(), entry.getValue());
        LOGGER.log(Level.FINEST, "Paramètres de requête assignés. #{0}", parameters ==null?0:parameters.size());
    }

    public Counter setParameter(String name,Object value) {
        // Null or blank names are ignored while a null value is still stored; the LinkedHashMap
        // keeps insertion order for binding.
        if(name != null && !name.isBlank())
            instantiateParameters().put(name, value);
        return this;
    }

    Map<String, Object> instantiateParameters() {
        if(parameters == null)
            parameters = new LinkedHashMap<>();
        return parameters;
    }

    Long execute(TypedQuery<Long> query) {
        // Returns null when no row matches, since noResultValue is not set here.
        return new SingleResultGetter<>(query).get();
    }
}
