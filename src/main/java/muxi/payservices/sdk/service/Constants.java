/*
 * Shared values: the package that the service intents target and that the install check looks up,
 * and the error codes MPSManager writes into failed results.
 */
package muxi.payservices.sdk.service;

public interface Constants
{
    public static final String SERVICE_PACKAGE = "muxi.payservices";

    public static final String SERVICE_NOT_STARTED_COD = "1001";
    public static final String MISSING_CALLBACK_COD = "1002";
    public static final String MISSING_PERMISSIONS_COD = "1003";
    public static final String EXCEPTION_COD = "1004";

    public static final String GET_VERSIONS_CMD = "vers";

}
