/*
 * Bundles the projection, filter, page and result mode of a dynamic query, with static accessors
 * that accept a null bundle.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.server.service.api.request.FilterDto;
import ci.gouv.dgbf.extension.server.service.api.request.PageDto;
import ci.gouv.dgbf.extension.server.service.api.request.ProjectionDto;

import java.util.Optional;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

@Getter  @Setter
public class DynamicQueryParameters {

    ProjectionDto projection;
    FilterDto filter;
    PageDto page;
    ResultMode resultMode;

    /**
     * Returns null without calling the function when the bundle is null, so each static accessor
     * below accepts null.
     */
    static <T> T get(DynamicQueryParameters parameters, Function<DynamicQueryParameters,T> function){
        return parameters == null?null:function.apply(parameters);
    }

    public static ProjectionDto getProjection(DynamicQueryParameters parameters){
        return get(parameters,p->p.projection);
    }

    public static FilterDto getFilter(DynamicQueryParameters parameters){
        return get(parameters,p->p.filter);
    }

    public static PageDto getPage(DynamicQueryParameters parameters){
        return get(parameters,p->p.page);
    }

    public static ResultMode getResultMode(DynamicQueryParameters parameters){
        return get(parameters,p->p.resultMode);
    }

    /**
     * Both a null bundle and a null mode resolve to COLLECTION, so
     * getResultModeOrDefaultIfNull(null) is COLLECTION.
     */
    public static ResultMode getResultModeOrDefaultIfNull(DynamicQueryParameters parameters){
        return Optional.ofNullable(getResultMode(parameters)).orElseGet(() -> ResultMode.COLLECTION);
    }

    /**
     * COLLECTION pages rows, ONE expects a single row, and COUNT selects a COUNT expression.
     */
    public enum ResultMode {COLLECTION,ONE,COUNT;}
}
