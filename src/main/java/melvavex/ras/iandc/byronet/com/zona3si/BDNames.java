/*
 * Holds shared string constants: upper-case field keys for contact and tax data, plus version code
 * and version name values.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

class BDNames {

    static final String EPS_TELEFONO = "TELEFONO", EPS_EMAIL = "EMAIL", EPS_DOMICILIO = "DOMICILIO", EPS_CP = "CP",
            EPS_RFC = "RFC", EPS_RAZONSOCIAL = "RAZONSOCIAL", EPS_GIRO = "GIRO", VERSIONCODE = "1",
            VERSIONNAME = "1.0", VERSIONNAME1 = "1.2", VERSIONNAME2 = "1.1";
}
