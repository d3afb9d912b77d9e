package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.core.Core;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Builds a predicate with one clause per batch :
 * "{field} [NOT ]IN :{parameter}0 OR {field} [NOT ]IN :{parameter}1 ...".
 * The parameter name of each clause is the parameter prefix followed by the batch index.
 * */
@Getter @Setter @Accessors(chain = true,fluent = true)
public class ParameterInBuilder {

    static private final Logger LOGGER = Logger.getLogger(ParameterInBuilder.class.getName());

    private String field;
    private String parameter;
    private boolean negate;
    private int batchesCount;

    /**
     * With zero batches the result is an empty string. No parentheses are added, so a format
     * combining it with other conditions must supply them.
     */
    public String build(){
        // E.g. field "t.code", prefix "p", 2 batches: "t.code IN :p0 OR t.code IN :p1", or with
        // negate "t.code NOT IN :p0 AND t.code NOT IN :p1".
        Collection<String> predicates = IntStream.range(0, batchesCount).boxed()
                .map(i -> String.format("%s %sIN :%s%s",field, Core.getByCondition(negate,"NOT ",""),parameter, i))
                .toList();
        // an excluded value must be absent from every batch
        String predicate = predicates.stream().collect(Collectors.joining(negate ? " AND " : " OR "));
        String message = String.format("Prédicat valeur champ contenue dans liste valeurs construit. #lot=%s, chaine=%s", batchesCount,predicate);
        LOGGER.log(Level.FINER,message);
        return predicate;
    }
}
