/*
 * Wraps getSingleResult so that an empty result gives noResultValue, null unless set, instead of
 * NoResultException; NonUniqueResultException still propagates.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter @Setter @Accessors(chain = true,fluent = true)
public class SingleResultGetter<T> {

    private TypedQuery<T> query;
    private T noResultValue;

    public SingleResultGetter(TypedQuery<T> query) {
        this.query = query;
    }

    public T get(){
        T result = null;
        try {
            result = query.getSingleResult();
        }catch (NoResultException exception){
            result = noResultValue;
        }
        return result;
    }
}
