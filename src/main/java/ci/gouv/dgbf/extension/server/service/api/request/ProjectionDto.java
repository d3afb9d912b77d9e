package ci.gouv.dgbf.extension.server.service.api.request;

/**
 * A projection as received by a service.
 */
public class ProjectionDto {

}
