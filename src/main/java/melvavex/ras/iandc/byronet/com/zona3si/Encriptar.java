package melvavex.ras.iandc.byronet.com.zona3si;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/**
 * Cifrado PBE de los datos guardados (ip, puerto, usuario y contraseña) y del token del codigo QR.
 */
public class Encriptar {

    /**
     * Argument order is (clave, texto), the reverse of DesencriptarPBE.
     */
    public String EncriptarPBE(String clave, String texto) {
        StandardPBEStringEncryptor s = new StandardPBEStringEncryptor();
        s.setPassword(clave);
        return s.encrypt(texto);
    }

    /**
     * Cualquier error al descifrar, incluida una cadena nula o vacia, devuelve "".
     */
    public String DesencriptarPBE(String cadena, String clave) {
        StandardPBEStringEncryptor s = new StandardPBEStringEncryptor();
        s.setPassword(clave);
        String devuelve = "";
        try {
            devuelve = s.decrypt(cadena);
        } catch (Exception e) {}
        return devuelve;
    }
}
