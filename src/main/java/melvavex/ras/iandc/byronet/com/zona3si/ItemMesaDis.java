package melvavex.ras.iandc.byronet.com.zona3si;

/**
 * Una mesa disponible de la lista de ItemMesaAdapter: su nombre, su mesero y si admite varias ordenes.
 */
public class ItemMesaDis {
    protected long id;
    protected String mesa;
    protected String mesero;
    /**
     * Kept exactly as given; nothing parses it.
     */
    protected String mo;

    /**
     * Plain value holder: fields are set only here, and there are no setters.
     */
    public ItemMesaDis(long id, String mesa, String mesero, String mo) {
        this.id = id;
        this.mesa = mesa;
        this.mesero = mesero;
        this.mo = mo;
    }

    public long getId() {
        return id;
    }

    public String getMesa() {
        return mesa;
    }

    public String getMesero() {
        return mesero;
    }

    public String getMo() {
        return mo;
    }
}
