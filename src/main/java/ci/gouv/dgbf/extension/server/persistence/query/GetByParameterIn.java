/*
 * Fetches rows whose field matches a possibly large list of values by splitting the values into
 * batches, each bound to its own list parameter. get asks collectionHelper for the batches and has
 * ParameterInBuilder write one clause per batch. It then inserts that predicate into the query
 * format, lets ParameterInSetter bind each batch under the matching name, and runs the query. The
 * builder is reachable through its getter, so field and negate are set on it before get.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.core.CollectionHelper;
import ci.gouv.dgbf.extension.core.ValidationHelper;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 *  1) Batch values into lists of at most {maximalNumberOfValuesInListParameter} elements.<br>
 *  2) Build a predicate with one "IN" clause per batch :
 *   "{field} IN :{parameter}0 OR {field} IN :{parameter}1 ..."<br>
 *  3) Create a query by putting the predicate into {queryStringFormat}.<br>
 *  4) Assign each batch to the parameter named {parameter}N, N being the batch index.
 * */
@Getter @Setter @Accessors(chain = true,fluent = true)
public class GetByParameterIn<P,T> {

    static private final Logger LOGGER = Logger.getLogger(GetByParameterIn.class.getName());

    private String queryStringFormat;
    private Class<T> resultClass;
    private EntityManager entityManager;
    private List<P> values;
    private int maximalNumberOfValuesInListParameter = 1000;

    private ParameterInBuilder builder;
    private ParameterInSetter<P> setter;
    private CollectionHelper collectionHelper;
    private ValidationHelper validationHelper;

    /**
     * Optional hook that receives the query after its parameters are bound and before it runs.
     */
    private Consumer<Query> queryConsumer;

    public GetByParameterIn(String queryStringFormat, Class<T> resultClass, EntityManager entityManager, CollectionHelper collectionHelper, ValidationHelper validationHelper) {
        this.queryStringFormat = queryStringFormat;
        this.resultClass = resultClass;
        this.entityManager = entityManager;
        this.collectionHelper = collectionHelper;
        this.validationHelper = validationHelper;
        this.builder = new ParameterInBuilder();
        this.setter = new ParameterInSetter<>(validationHelper);
    }

    public List<T> get() {
        // The default prefix p gives parameter names p0, p1 and so on.
        if(builder.parameter() == null)
            builder.parameter("p");
        Map<Integer, List<P>> batches = collectionHelper.batch(values,maximalNumberOfValuesInListParameter);
        builder.batchesCount(batches.size());
        String predicate = builder.build();

        String queryString;
        List<T> results;
        // Zero batches make the builder return an empty string, so an empty list is returned
        // without running any query.
        if(predicate.isBlank()){
            queryString = null;
            results = Collections.emptyList();
        }else {
            validationHelper.throwIllegalArgumentExceptionByNameWhenNull(queryStringFormat,"format requête");
            // The format must contain " %s", e.g. "SELECT t FROM Item t WHERE %s"; with three
            // batches and field f the predicate becomes "f IN :p0 OR f IN :p1 OR f IN :p2".
            validationHelper.throwIllegalArgumentExceptionWhenTrue(!queryStringFormat.contains(" %s"),"le format de la requête doit contenir le placeholder du predicat");
            queryString = String.format(queryStringFormat, predicate);
            TypedQuery<T> query = entityManager.createQuery(queryString, resultClass);
            setter.batches(batches);
            // The setter gets the same prefix as the builder, so batch key N lands on parameter
            // {prefix}N.
            setter.parameter(builder.parameter());
            setter.query(query);
            setter.set();
            if(queryConsumer != null)
                queryConsumer.accept(query);
            results = query.getResultList();
        }

        LOGGER.log(Level.FINER,"Objets obtenus. requête={0}, compte={1}",new Object[]{queryString,results.size()});

        return results;
    }

    public GetByParameterIn<P,T> valuesFromSet(Set<P> values){
        // Copies the set into a list, so batch contents follow the set's iteration order.
        return values(new ArrayList<>(values));
    }
}
