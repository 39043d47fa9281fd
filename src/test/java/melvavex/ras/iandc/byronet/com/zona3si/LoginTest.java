/*
 * Tests the login screen against the test PC. A correct login opens the main screen and saves the
 * user name encrypted, so the next launch skips straight to a new main screen. A wrong password
 * shows a toast, stays on login and saves nothing. A PC reporting another version shows an alert
 * whose button finishes the login screen.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends PruebaApp {

    @Test
    public void elUsuarioEntraConSuNombreYLaSiguienteVezEntraSolo() throws Exception {
        LoginActivity login = abrir(LoginActivity.class);
        // the PC's logo is 120x60, the placeholder 96x96
        assertTrue(anfitrion.esperar(() -> login.imagenLogo.getDrawable().getIntrinsicWidth() == 120, 5000));

        // The logo check above waits until the PC's image has replaced the placeholder before
        // typing.
        login.eUsuario.setText("JUAN");
        login.ePass.setText("juan123");
        login.bLogin.performClick();
        PrincipalActivity principal = esperar(PrincipalActivity.class);
        assertEquals("JUAN", principal.USUARIO);
        // The saved file must not hold the name as plain text; decrypting it with CLAVE must give
        // it back.
        assertNotEquals("JUAN", guardado("tlpfjfons.bnt"));
        assertEquals("JUAN", new Encriptar().DesencriptarPBE(guardado("tlpfjfons.bnt"), CLAVE));

        principal.finish();
        // Opening login again must lead, with no input, to a new PrincipalActivity within 15 s.
        pedir(LoginActivity.class);
        assertTrue(anfitrion.esperar(() -> anfitrion.actual() instanceof PrincipalActivity && anfitrion.actual() != principal, 15000));
    }

    @Test
    public void unaContrasenaIncorrectaNoEntra() {
        LoginActivity login = abrir(LoginActivity.class);
        login.eUsuario.setText("JUAN");
        login.ePass.setText("otra");
        login.bLogin.performClick();
        assertTrue(anfitrion.esperar(() -> "Usuario o Contraseña Incorrectos".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(anfitrion.actual() instanceof LoginActivity);
        // ExistenDatos is false: a failed login leaves no saved session.
        assertFalse(login.ExistenDatos());
    }

    @Test
    public void unaPcDeOtraVersionMuestraElAvisoYCierra() throws Exception {
        // The stored PC version is changed so it no longer matches what the app expects; the
        // alert's message then reports the PC app version.
        pc.ejecutar("UPDATE EMPRESA SET VERSION = '3'");
        LoginActivity login = abrir(LoginActivity.class);
        assertTrue(anfitrion.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(aviso).getTitle().toString().startsWith("VERSION DE APLICION ANDROID NO COMPATIBLE"));
        assertTrue(shadowOf(aviso).getMessage().toString().contains("Version App PC: 1.2"));
        // Accepting the alert must finish the login screen within 2 s.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(anfitrion.esperar(login::isFinishing, 2000));
    }
}
