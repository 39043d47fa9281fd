/*
 * Tests the main screen's drawer menu. JUAN lacks the permission for the five money and list
 * options, gets the same toast for each and stays on the main screen, but can open ORDENES.
 * INFORMACION shows a popup with the version. SALIR deletes the session files but keeps the
 * linking files, while DESVINCULAR deletes both and opens the QR linking screen.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends PruebaApp {

    @Test
    public void cadaOpcionAbreSuPantallaSoloConSuPermiso() {
        PrincipalActivity p = entrar("JUAN", "juan123");
        for (String titulo : new String[]{"VENTAS", "COMPRAS", "ENTRADAS DE DINERO", "SALIDAS DE DINERO", "ESTADO DE CAJA"}) {
            // Toasts are cleared so that each option is checked against its own toast; the option
            // title is the assertion message.
            ShadowToast.reset();
            opcion(p, titulo);
            assertEquals(titulo, "NO CUENTA CON EL PERMISO DE USUARIO NECESARIO PARA REALIZAAR ESTA ACCION",
                    ShadowToast.getTextOfLatestToast());
        }
        // One step lets the denied options settle; the main screen must still be in front with the
        // drawer closed.
        anfitrion.paso();
        assertSame(p, anfitrion.actual());
        assertFalse(p.drawerLayout.isDrawerOpen(android.support.v4.view.GravityCompat.START));
        opcion(p, "ORDENES");
        assertNotNull(esperar(OrdenesActivity.class));
    }

    @Test
    public void informacionMuestraSuVentana() {
        PrincipalActivity p = entrar("JUAN", "juan123");
        opcion(p, "INFORMACION");
        assertTrue(p.popupWindow2.isShowing());
        assertEquals("1.0", p.textVersion.getText().toString());
    }

    @Test
    public void salirBorraLaSesionYDesvincularTambienLaVinculacion() throws Exception {
        vincular();
        PrincipalActivity p = entrar("JUAN", "juan123");
        // vincular creates the linking files and logging in adds the session files, so both kinds
        // exist before SALIR.
        assertTrue(existen("tlpfjfons.bnt", "whdjdmnfons.bnt"));
        opcion(p, "SALIR");
        LoginActivity login = esperar(LoginActivity.class);
        assertFalse(existen("tlpfjfons.bnt"));
        assertFalse(existen("whdjdmnfons.bnt"));
        assertTrue(existen("zmxncbfons.bnt", "qpwoeifons.bnt"));

        // entrar(login, ...) logs in from the login screen that SALIR left open, then chooses
        // DESVINCULAR.
        opcion(entrar(login, "JUAN", "juan123"), "DESVINCULAR");
        assertNotNull(esperar(IniciarQrActivity.class));
        assertFalse(existen("zmxncbfons.bnt"));
        assertFalse(existen("qpwoeifons.bnt"));
        assertFalse(existen("tlpfjfons.bnt"));
    }
}
