/*
 * Base for JPQL queries assembled at run time from overridable pieces. Each entry point (getMany,
 * getOne, count) first checks the requested result mode. buildQuery or buildCountQuery then runs
 * validate and builds the string from the FROM, SELECT, WHERE, GROUP BY and ORDER BY hooks. Next
 * it creates the query with the subclass's entity manager and lets setParameters bind values. The
 * subclass's map turns each row array into a result. entityName must be set before any call, and
 * variableName is the alias every clause shares.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.core.Core;
import ci.gouv.dgbf.extension.core.NonBlankStringList;
import ci.gouv.dgbf.extension.core.StringList;
import ci.gouv.dgbf.extension.server.persistence.PersistenceHelper;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public abstract class AbstractDynamicQuery<R> {

    protected String entityName;
    /**
     * Alias of the entity: with entityName Item the FROM clause becomes "FROM Item t" and the
     * default selection "t.identifier".
     */
    protected String variableName = "t";

    protected AbstractDynamicQuery() {}

    protected abstract EntityManager getEntityManager();

    /**
     * Needs COLLECTION mode, which is also what null parameters or a null mode resolve to; the
     * rows are paged by buildQuery before each is mapped.
     */
    public List<R> getMany(DynamicQueryParameters parameters){
        validateResultMode(parameters,DynamicQueryParameters.ResultMode.COLLECTION);
        //build query
        TypedQuery<Object[]> query = buildQuery(parameters);
        //get arrays
        List<Object[]> arrays = query.getResultList();
        //map arrays to objects
        return map(arrays,parameters);
    }

    void validateResultMode(DynamicQueryParameters parameters,DynamicQueryParameters.ResultMode expected){
        // A null mode is resolved to COLLECTION first, so getOne(null) fails: COLLECTION differs
        // from the expected ONE and an IllegalStateException is thrown.
        DynamicQueryParameters.ResultMode resultMode = DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters);
        if(!expected.equals(resultMode))
            throw new IllegalStateException("Le mode de résultat doit être "+expected+" et non "+resultMode);
    }

    /**
     * The mode must be set to ONE explicitly. When no row matches, SingleResultGetter yields null
     * and that null array is passed to map; more than one row lets NonUniqueResultException
     * propagate.
     */
    public R getOne(DynamicQueryParameters parameters){
        validateResultMode(parameters,DynamicQueryParameters.ResultMode.ONE);
        //build query
        TypedQuery<Object[]> query = buildQuery(parameters);
        //get array
        Object[] array = new SingleResultGetter<>(query).get();
        //map array to object
        return map(array,parameters);
    }

    protected List<R> map(List<Object[]> arrays,DynamicQueryParameters parameters){
        return arrays.stream().map(array -> map(array,parameters)).toList();
    }

    protected abstract R map(Object[] array, final DynamicQueryParameters parameters);

    /**
     * A query with no row gives null from SingleResultGetter, which becomes 0.
     */
    public long count(DynamicQueryParameters parameters){
        //build query
        TypedQuery<Long> query = buildCountQuery(parameters);
        // return count
        return Optional.ofNullable(new SingleResultGetter<>(query).get())
                .orElseGet(() -> 0L);
    }

    /**
     * Requires COUNT mode set explicitly; unlike buildQuery it never pages, and buildQueryString
     * leaves out GROUP BY and ORDER BY in this mode.
     */
    public TypedQuery<Long> buildCountQuery(DynamicQueryParameters parameters){
        validateResultMode(parameters,DynamicQueryParameters.ResultMode.COUNT);
        // validate
        validate(parameters);
        // build query string
        final var queryString = buildQueryString(parameters);
        //create query
        TypedQuery<Long> query = getEntityManager().createQuery(queryString,Long.class);
        // set parameters values
        setParameters(query,parameters);
        // build
        return query;
    }

    /**
     * Does not check the mode itself; only COLLECTION queries receive the page taken from the
     * parameters.
     */
    public TypedQuery<Object[]> buildQuery(DynamicQueryParameters parameters){
        // validate
        validate(parameters);
        // build query string
        final var queryString = buildQueryString(parameters);
        //create query
        TypedQuery<Object[]> query = getEntityManager().createQuery(queryString,Object[].class);
        // set parameters values
        setParameters(query,parameters);
        // page only collection results
        if (DynamicQueryParameters.ResultMode.COLLECTION.equals(DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters)))
            PersistenceHelper.page(query, DynamicQueryParameters.getPage(parameters));
        // build
        return query;
    }

    /**
     * Collects every problem before throwing, so one IllegalStateException reports all missing
     * settings at once.
     */
    protected void validate(DynamicQueryParameters parameters){
        StringList messages = new StringList();
        messages.addIfBlank(entityName,"Le nom de l'entité ne doit pas être nul");
        messages.addIfBlank(variableName,"Le nom de la variable ne doit pas être nul");
        messages.addIfNull(getEntityManager(),"Le gestionnaire d'entité ne doit pas être nul");
        if(!messages.isListEmpty())
            throw new IllegalStateException(messages.stringify());
    }

    public String buildQueryString(DynamicQueryParameters parameters){
        final var strings = new NonBlankStringList();
        // FROM comes first because a blank FROM leaves the whole query string empty; GROUP BY is
        // built before SELECT because the COUNT selection depends on it.
        final var froms = buildFromString(parameters);
        final var groupBy = buildGroupByString(parameters);
        if(!Core.isStringBlank(froms)){
            strings.add(buildSelectString(parameters, groupBy));
            strings.add(froms);
            strings.add(buildWhereString(parameters));

            // ONE and COUNT queries get neither GROUP BY nor ORDER BY.
            if(DynamicQueryParameters.ResultMode.COLLECTION.equals(DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters))) {
                strings.add(groupBy);
                strings.add(buildOrderByString(parameters));
            }
        }
        return strings.getStrings().stream().collect(Collectors.joining(" "));
    }

    protected String buildSelectString(DynamicQueryParameters parameters,String groupByString){
        String string;
        // COUNT mode selects COUNT(t), or COUNT(DISTINCT(t)) when the group-by hook returned text;
        // other modes select the projections joined by commas, or t.identifier when there are
        // none.
        if(DynamicQueryParameters.ResultMode.COUNT.equals(DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters))){
            if(Core.isStringBlank(groupByString)) {
                string = String.format("COUNT(%s)",variableName);
            }else {
                string = String.format("COUNT(DISTINCT(%s))", variableName);
            }
        }else{
            final var projections = buildProjections(parameters);
            string = Core.isCollectionEmpty(projections)
                    ? String.format("%s.%s",variableName, "identifier")
                    : projections.stream().collect(Collectors.joining(","));
        }
        return "SELECT "+string;
    }

    /**
     * Columns appear in the set's iteration order, which is the index order map finds in each row
     * array.
     */
    protected Set<String> buildProjections(DynamicQueryParameters parameters){
        return Collections.emptySet();
    }

    protected String buildFromString(DynamicQueryParameters parameters){
        return String.format("FROM %s %s", entityName,variableName);
    }

    protected String buildWhereString(DynamicQueryParameters parameters){
        final var predicates = buildPredicates(parameters);
        // Predicates are joined with AND; none gives an empty clause.
        if(Core.isCollectionEmpty(predicates))
            return "";
        return "WHERE "+predicates.stream().collect(Collectors.joining(" AND "));
    }

    protected Set<String> buildPredicates(DynamicQueryParameters parameters){
        return Collections.emptySet();
    }

    protected String buildGroupByString(DynamicQueryParameters parameters){
        return null;
    }

    protected String buildOrderByString(DynamicQueryParameters parameters){
        return null;
    }

    /**
     * Called right after the query is created in both builders; subclasses bind here the named
     * parameters their predicates use.
     */
    protected void setParameters(TypedQuery<?> query, DynamicQueryParameters parameters){

    }

    /**
     * Leaves a parameter unbound when its value is null, so a predicate naming it should be added
     * under the same condition.
     */
    protected void setParameterIfValueNotNull(Query query,String name,Object value){
        if(value != null)
            query.setParameter(name,value);
    }
}
