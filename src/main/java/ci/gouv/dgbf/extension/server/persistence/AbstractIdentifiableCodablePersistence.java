/*
 * Adds lookups by code to the identifiable persistence, building JPQL from the inherited entity
 * name and codeFieldName, which also names the bound parameter. Public methods delegate to
 * overridable process hooks and add logging around them. All codes are read through a named query
 * registered on the factory the first time getAllCodes runs, then reused.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.persistence.entity.AbstractIdentifiableCodable;
import ci.gouv.dgbf.extension.server.persistence.query.SingleResultGetter;

import jakarta.persistence.TypedQuery;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An abstract persistence for identifiable entities having a code.<br/>
 *
 * This abstract class extends the AbstractIdentifiablePersistence class and provides
 * a base implementation for codable persistence operations, such as reading
 * all codes and getting an entity/identifier by code.
 */
public abstract class AbstractIdentifiableCodablePersistence<T extends AbstractIdentifiableCodable> extends AbstractIdentifiablePersistence<T> implements CodablePersistence<T, String, String> {

	private static final Logger LOGGER = Logger.getLogger(AbstractIdentifiableCodablePersistence.class.getName());
	
	protected String readAllCodesQueryIdentifier;
	/**
	 * Both the attribute path and the parameter name in every code query; the read-all-codes named
	 * query keeps the value it had when registered.
	 */
	protected String codeFieldName = "code";

	protected AbstractIdentifiableCodablePersistence(Class<T> identifiableClass) {
		super(identifiableClass);	
	}

	/* Findings codes */

	public List<String> getAllCodes() {
		List<String> codes = getEntityManager().createNamedQuery(getReadAllCodesQueryIdentifier(), String.class).getResultList();
		LOGGER.log(Level.FINER, "Tous les codes {0} obtenus. #{1}", new Object[]{name,codes.size()});
		return codes;
	}
	
	String getReadAllCodesQueryIdentifier() {
		// Same lazy registration as the read-all query: built and added to the factory only on the
		// first call.
		if (readAllCodesQueryIdentifier == null) {
			readAllCodesQueryIdentifier = buildReadAllCodesQueryIdentifier();
			getEntityManager().getEntityManagerFactory().addNamedQuery(readAllCodesQueryIdentifier, buildReadAllCodesQuery());
			LOGGER.log(Level.FINER, "Identifiant requête de lecture de tous les codes de {0} ajouté. {1}", new Object[]{name,readAllCodesQueryIdentifier});
		}		
		return readAllCodesQueryIdentifier;
	}
	
	String buildReadAllCodesQueryIdentifier() {
		// Formats the Class itself, whose text is "class " plus the qualified name, e.g. class
		// a.b.Foo.readAllCodes, unlike the read-all name built from entityName.
		return String.format("%s.readAllCodes", entityClass);
	}
	
	TypedQuery<String> buildReadAllCodesQuery() {
		// Argument indices put codeFieldName first in the text: with the defaults and entity name
		// Foo, SELECT t.code FROM Foo t.
		return getEntityManager().createQuery(String.format("SELECT t.%2$s FROM %1$s t", entityName,codeFieldName), String.class);
	}

	/* Findings by code */
	
	@Override
	public T getByCode(String code) {
		T identifiable = processGetByCode(code);
		LOGGER.log(Level.FINER, "{0} obtenu. code = {1}, instance nulle = {2}", new Object[]{name,code,identifiable == null});
		return identifiable;
	}
	
	protected T processGetByCode(String code) {
		// With the defaults and entity name Foo this reads SELECT t FROM Foo t WHERE t.code =
		// :code.
		return new SingleResultGetter<T>(getEntityManager().createQuery("SELECT t FROM " + entityName + buildWhereByCodeSuffix(),entityClass)
				.setParameter(codeFieldName, code)).get();
	}
	
	String formatFieldCodeEqualsPredicate(String variableName) {
		return String.format("%1$s.%2$s = :%2$s", variableName,codeFieldName);
	}
	
	String formatFieldCodeEqualsPredicate() {
		return formatFieldCodeEqualsPredicate("t");
	}
	
	String buildWhereByCodeSuffix() {
		return " t WHERE " + formatFieldCodeEqualsPredicate();
	}
	
	String formatFieldCodeInPredicate(String variableName) {
		return String.format("%1$s.%2$s IN :%2$s", variableName,codeFieldName);
	}
	
	String formatFieldCodeInPredicate() {
		return formatFieldCodeInPredicate("t");
	}
	
	String buildWhereByCodeInSuffix() {
		// Gives t WHERE t.code IN :code with the default field name, bound to the whole set in
		// processGetByCodes.
		return " t WHERE " + formatFieldCodeInPredicate();
	}
	
	@Override
	public Collection<T> getByCodes(Set<String> codes) {
		Collection<T> identifiables = processGetByCodes(codes);
		LOGGER.log(Level.FINER, "{0} obtenus. #codes = {1}, #instance = {2}", new Object[]{name,codes.size(),identifiables.size()});
		return identifiables;
	}
	
	protected Collection<T> processGetByCodes(Set<String> codes) {
		return getEntityManager().createQuery("SELECT t FROM " + entityName + buildWhereByCodeInSuffix(),entityClass)
				.setParameter(codeFieldName, codes).getResultList();
	}

	@Override
	public boolean isExistByCode(String code) {
		boolean exist = processIsExistByCode(code);
		LOGGER.log(Level.FINER, "{0} obtenu. code = {1}, existe = {2}", new Object[]{name,code,exist});
		return exist;
	}
	
	protected boolean processIsExistByCode(String code) {
		// True only when exactly one row has the code; a code held by two rows gives false.
		return new SingleResultGetter<Long>(getEntityManager().createQuery("SELECT COUNT(t) FROM " + entityName + buildWhereByCodeSuffix(),Long.class)
				.setParameter(codeFieldName, code)).get() == 1l;
	}

	@Override
	public String getIdentifierByCode(String code) {
		String identifier = processGetIdentifierByCode(code);
		LOGGER.log(Level.FINER, "Identifiant {0} par code obtenu. code = {1}, identifiant = {2}", new Object[]{name,code,identifier});
		return identifier;
	}
	
	protected String processGetIdentifierByCode(String code) {
		// Selects the attribute named identifier directly rather than the one held in
		// identifierFieldName.
		return new SingleResultGetter<String>(getEntityManager().createQuery("SELECT t.identifier FROM " + entityName + buildWhereByCodeSuffix(),String.class)
				.setParameter(codeFieldName, code)).get();
	}
	
}
