package ci.gouv.dgbf.extension.core;

import jakarta.enterprise.context.ApplicationScoped;

/**
 * Formats log messages. Injected into the persistences.
 */
@ApplicationScoped
public class LogMessageFormatter {

}
