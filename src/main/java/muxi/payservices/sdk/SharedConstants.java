/*
 * Holds shared string constants for platform flavor names, the parameter values for setting the PP
 * type, and the generic command code that requests versions.
 */
package muxi.payservices.sdk;

public interface SharedConstants {
    String PLAT_FLAVOR_SMARTPHONE =  "smartphone";
    String PLAT_FLAVOR_A920 =  "a920";
    String PLAT_FLAVOR_APOS =  "apos";

    String SET_PP_TYPE_PARAM_MUXI_EMV = "PP_TYPE_MUXI_EMV";
    String SET_PP_TYPE_PARAM_INTERN = "PP_TYPE_INTERN";

    // generic commands - constants
    String GENERIC_CMD_GET_VERSIONS = "vers";

}
