/*
 * Formats fixed-width text tickets by filling a Ticket object and returning its text. The tickets
 * are table orders, single-item split orders, cancellation notices and account bills. Each public
 * method builds a fresh Ticket of width 44 with margins 2 and 2 and stores it in the shared field.
 * It then adds title lines, optional column rows (set up by ConfigurarConceptos) and optional
 * comment lines, and finally reads Contenido(); most methods then append a newline and
 * CorteTicket(). Product data arrives as Object rows read at fixed indexes and turned into text by
 * string concatenation.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

public class FuncionesTicket {
    //Clase Ticket
    Ticket ticket;
//crear ticket de orden dividido
    public String TicketOrdenDividido(String mesa,String orden,String nombre, String fecha, String estado, String coduni, String comida, String cantidad, String preparacion, String nota){

        // The same width of 44 and margins of 2 and 2 are used by every method in this class.
        int longitud=44, margenIzq=2, margenDer=2;
        // The field is overwritten on every call, so it only refers to the ticket of the most
        // recent call and nothing from an earlier ticket carries over.
        ticket=new Ticket(longitud,margenIzq,margenDer);
//titulo
        ticket.AgregarEnTitulo(ticket.Linea("-"));
        // The first title row pairs estado with coduni through DetalleSeparado, which takes a left
        // and a right text; the mesa/orden and nombre/fecha rows below use the same two-text
        // shape.
        ticket.AgregarEnTitulo(ticket.DetalleSeparado(estado,coduni));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("MESA: "+mesa,"ORDEN: "+orden));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("NOMBRE: "+nombre,fecha));
        ticket.AgregarEnTitulo(ticket.Linea("-"));

        //orden agregada al ticket
        ticket.AgregarEnTitulo(ticket.DetalleSeparado(comida,cantidad));

        // An empty preparation adds nothing; otherwise each of its lines becomes its own title
        // line.
        if (!preparacion.isEmpty()){
            if (preparacion.contains("\n")){
                // String.split drops trailing empty pieces, so "A\nB\n" yields two title lines,
                // not three.
                String [] pp=preparacion.split("\n");
                for (String p:pp)
                    ticket.AgregarEnTitulo(p);

            }else
                ticket.AgregarEnTitulo(preparacion);

        }

        ticket.AgregarEnTitulo(ticket.Linea("-"));
        // fin de orden agregada al ticket

        //comentarios
        if (!nota.equals("null")&&!nota.isEmpty()) {
            String notTem = "";
            int ct = 0;
            ticket.AgregarEnComentarios("NOTA:");


            // Cuts the note into pieces of 40 characters, each added as its own comment line; a
            // 95-character note gives pieces of 40, 40 and 15.
            for (int x = 0; x < nota.length(); x++) {
                ct++;
                notTem += nota.charAt(x);
                if (ct >= 40) {
                    ticket.AgregarEnComentarios(notTem);
                    notTem = "";
                    ct = 0;
                }

            }
            // ct is reset to 0 whenever it reaches 40, so it is below 40 here in every case and
            // the last piece is always added; for a note whose length is a multiple of 40, such as
            // 80, that piece is an empty string.
            if (ct < 40)
                ticket.AgregarEnComentarios(notTem);

            // The closing dash line is added only when a note was printed.
            ticket.AgregarEnComentarios(ticket.Linea("-"));
        }

        // Seven one-space comment lines are added whether or not a note exists, before the content
        // is read.
        for (int i=0;i<7;i++)
            ticket.AgregarEnComentarios(" ");

        String ticketdividido=ticket.Contenido();

        // The cut is joined after Contenido() with a newline, so it sits outside every ticket
        // section.
        ticketdividido+="\n"+ticket.CorteTicket();
        return ticketdividido;
    }


    //crear el ticket de orden completo
    public String TicketOrdenCompleto2(String mesa, String orden, String nombre, String fechahora,Object [][] productos){
        int longitud=44, margenIzq=2, margenDer=2;


//definicion del ticket
        ticket=new Ticket(longitud,margenIzq,margenDer);
        // The widths 14+13+13 add up to 40, which is the 44-character width minus both 2-character
        // margins; every column set in this class adds up to the same 40.
        ticket.ConfigurarConceptos(new String[]{"PRODUCTO/ID","ACCION","CNT"},new int[]{14,13,13},new int[]{Ticket.IZQUIERDA,Ticket.CENTRO,Ticket.DERECHA});


//titulo
        ticket.AgregarEnTitulo(ticket.Linea("-"));

        ticket.AgregarEnTitulo(ticket.DetalleSeparado("MESA: "+mesa,"ORDEN: "+orden));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("NOMBRE: "+nombre,fechahora));
        ticket.AgregarEnTitulo(ticket.Linea("-"));

        //agregar productos a la orden

        for (int i=0;i<productos.length;i++) {
            // Null rows are skipped, so productos may contain empty slots.
            if (productos[i]!=null) {
                // Index 2 is printed alone on a left-aligned line, and the following row puts
                // indexes 0, 6 and 4 under PRODUCTO/ID, ACCION and CNT.
                ticket.AgregarDirectoEnConceptos(ticket.CadenaEnPosicion(productos[i][2] + "", Ticket.IZQUIERDA));
                ticket.AgregarEnConceptos(new String[]{productos[i][0] + "", productos[i][6] + "", productos[i][4] + ""}, "0");
                // Concatenating with "" turns the cell into text before the emptiness check; a
                // multi-line cell at index 5 is printed as one left-aligned direct line per piece.
                if (!(productos[i][5] + "").isEmpty()) {
                    if ((productos[i][5] + "").contains("\n")) {
                        String[] ps = (productos[i][5] + "").split("\n");
                        for (String p : ps)
                            ticket.AgregarDirectoEnConceptos(ticket.CadenaEnPosicion(p, Ticket.IZQUIERDA));
                    } else
                        ticket.AgregarDirectoEnConceptos(ticket.CadenaEnPosicion(productos[i][5] + "", Ticket.IZQUIERDA));

                }

                // The note at index 8 is cut into 40-character rows with the same counting as the
                // split-order note; a 45-character note gives rows of 40 and 5, then a dash row.
                if (!(productos[i][8] + "").equals("null")&&!(productos[i][8] + "").isEmpty()) {
                    String nota = productos[i][8] + "";

                    String notTem = "";
                    int ct = 0;
                    // Note rows are sent with flag "1", while product rows use "0".
                    ticket.AgregarEnConceptos(new String[]{"NOTA:","","",""},"1");

                    for (int x = 0; x < nota.length(); x++) {
                        ct++;
                        notTem += nota.charAt(x);
                        if (ct >= 40) {
                            ticket.AgregarEnConceptos(new String[]{notTem,"","",""},"1");
                            notTem = "";
                            ct = 0;
                        }

                    }
                    if (ct < 40)
                        ticket.AgregarEnConceptos(new String[]{notTem,"","",""},"1");

                    ticket.AgregarEnConceptos(new String[]{ticket.Linea("-"),"","",""},"1");
                }}
        }

        // The only comment line is a closing dash; no blank lines come before the cut here.
        ticket.AgregarEnComentarios(ticket.Linea("-"));

        String ticketcompleto=ticket.Contenido();

        ticketcompleto+="\n"+ticket.CorteTicket();
        return ticketcompleto;
    }


    // ZONA 3
    //crear ticket de orden dividido
    public String TicketOrdenDivididoZona3(String mesa,String orden,String nombre, String fechahora, String estado, String coduni, String comida, String cantidad, String preparacion, String nota){

        int longitud=44, margenIzq=2, margenDer=2;
        ticket=new Ticket(longitud,margenIzq,margenDer);
//titulo
        ticket.AgregarEnTitulo(ticket.Linea("-"));
        // Unlike TicketOrdenDividido, no estado/coduni row is printed, although both are still
        // parameters.
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("MESA: "+mesa,"ORDEN: "+orden));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("NOMBRE: "+nombre,fechahora));
        ticket.AgregarEnTitulo(ticket.Linea("-"));

        //orden agregada al ticket
        ticket.AgregarEnTitulo(ticket.DetalleSeparado(comida,cantidad));

        if (!preparacion.isEmpty()){
            // Each preparation line is cleaned and added on its own; "A\nB" gives two title lines.
            if (preparacion.contains("\n")){
                String [] pp=preparacion.split("\n");
                for (String p:pp){
                    // Only the literal "0.00-" is removed.
                    p=p.replace("0.00-","");
                    ticket.AgregarEnTitulo(p);
                }

            }else {
                // A single-line preparation gets the same removal as each piece of a multi-line
                // one.
                preparacion=preparacion.replace("0.00-","");
                ticket.AgregarEnTitulo(preparacion);
            }

        }

        ticket.AgregarEnTitulo(ticket.Linea("-"));

            // The whole note goes through CadenaEnTexto as one string prefixed with "NOTA: " and
            // lands in the title section, instead of being cut into 40-character pieces; an empty
            // note adds nothing.
            if (!nota.isEmpty())
                ticket.AgregarEnTitulo(ticket.CadenaEnTexto("NOTA: "+nota));

        //fin de orden agregada al ticket

        String ticketdividido=ticket.Contenido();

        // This variant adds no blank padding lines before the cut.
        ticketdividido+="\n"+ticket.CorteTicket();

        return ticketdividido;
    }

    //crear el ticket de orden completo
    public String TicketOrdenCompletoZona3(String mesa, String orden, String nombre, String fechahora,Object [][] productos,boolean imprimirlogo,String logocharsep,int logonumsep){

        int longitud=44, margenIzq=2, margenDer=2;
        ticket=new Ticket(longitud,margenIzq,margenDer);

//definicion del ticket

        ticket.ConfigurarConceptos(new String[]{"PRODUCTO","CNT"},new int[]{30,10},new int[]{Ticket.IZQUIERDA,Ticket.DERECHA});

        // The logo command is added only when printing is requested, the separator text is
        // non-null and non-empty, and the count is zero or more; otherwise the ticket has title
        // lines only.
        if (imprimirlogo&&logocharsep!=null&&!logocharsep.isEmpty()&&logonumsep>=0){
            ticket.AgregarComandoLogo(logocharsep,logonumsep);

        }


//titulo

        ticket.AgregarEnTitulo(ticket.Linea("-"));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("MESA: "+mesa,"ORDEN: "+orden));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("NOMBRE: "+nombre,fechahora));
        ticket.AgregarEnTitulo(ticket.Linea("-"));

        //agregar productos a la orden

        for (int i=0;i<productos.length;i++) {
            if (productos[i] != null) {
                // Only two columns are used: index 2 under PRODUCTO and index 4 under CNT, so
                // indexes 0 and 6 are not printed on this ticket.
                ticket.AgregarEnConceptos(new String[]{productos[i][2] + "", productos[i][4] + ""}, "0");
                if (!(productos[i][5] + "").isEmpty()) {
                    if ((productos[i][5] + "").contains("\n")) {
                        String[] ps = (productos[i][5] + "").split("\n");
                        for (String p : ps){
                            // Uses the same literal removal as the split-order ticket.
                            p=p.replace("0.00-","");
                            ticket.AgregarDirectoEnConceptos(ticket.CadenaEnPosicion(p, Ticket.IZQUIERDA));
                        }

                    } else {
                        // A single-line preparation is cleaned the same way before being added as
                        // one direct line.
                        String pp=productos[i][5] + "";
                        pp=pp.replace("0.00-","");
                        ticket.AgregarDirectoEnConceptos(ticket.CadenaEnPosicion(pp, Ticket.IZQUIERDA));

                    }

                }

                // A null note turns into the text "null" through concatenation, so it is skipped
                // like an empty one, as in the other order tickets.
                if (!(productos[i][8] + "").equals("null")&&!(productos[i][8] + "").isEmpty()) {
                    // The note is passed whole to CadenaEnTexto and added directly, not cut into
                    // 40-character rows.
                    ticket.AgregarDirectoEnConceptos(ticket.CadenaEnTexto("NOTA: "+productos[i][8]));
                }
                // A dash line follows every non-null product, with or without a preparation or a
                // note.
                ticket.AgregarDirectoEnConceptos(ticket.Linea("-"));
            }
        }
        String ticketcompleto=ticket.Contenido();
        ticketcompleto+="\n"+ticket.CorteTicket();
        return ticketcompleto;
    }



    public String TicketOrdenCompleto(String mesa, String orden, String nombre, String fecha,Object [][] productos){
        //definicion del ticket
        int longitud=44, margenIzq=2, margenDer=2;
        ticket=new Ticket(longitud,margenIzq,margenDer);
        // Four columns of 18, 8, 10 and 4 characters, making 40; the CNT column alone is
        // right-aligned.
        ticket.ConfigurarConceptos(new String[]{"PRODUCTO","ID","ACCION","CNT"},new int[]{18,8,10,4},new int[]{Ticket.IZQUIERDA,Ticket.IZQUIERDA,Ticket.IZQUIERDA,Ticket.DERECHA});


//titulo
        ticket.AgregarEnTitulo(ticket.Linea("-"));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("MESA: "+mesa,"ORDEN: "+orden));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("NOMBRE: "+nombre,fecha));
        ticket.AgregarEnTitulo(ticket.Linea("-"));

        //agregar productos a la orden
        for (int i=0;i<productos.length;i++) {
            if (productos[i]!=null) {
                // Index 2 fills PRODUCTO, 0 fills ID, 6 fills ACCION and 4 fills CNT, all in one
                // row.
                ticket.AgregarEnConceptos(new String[]{productos[i][2] + "", productos[i][0] + "", productos[i][6] + "", productos[i][4] + ""}, "0");
                if (!(productos[i][5] + "").isEmpty()) {
                    if ((productos[i][5] + "").contains("\n")) {
                        // Each preparation line goes into the PRODUCTO column of an otherwise
                        // empty row, rather than onto a direct line as in the other order tickets.
                        String[] ps = (productos[i][5] + "").split("\n");
                        for (String p : ps)
                            ticket.AgregarEnConceptos(new String[]{p, "", "", ""}, "0");

                    } else
                        ticket.AgregarEnConceptos(new String[]{productos[i][5] + "", "", "", ""}, "0");

                }

                if (!(productos[i][8] + "").equals("null")&&!(productos[i][8] + "").isEmpty()) {
                    String nota = productos[i][8] + "";

                    String notTem = "";
                    int ct = 0;
                    ticket.AgregarEnConceptos(new String[]{"NOTA:","","",""},"1");

                    for (int x = 0; x < nota.length(); x++) {
                        ct++;
                        notTem += nota.charAt(x);
                        if (ct >= 40) {
                            ticket.AgregarEnConceptos(new String[]{notTem,"","",""},"1");
                            notTem = "";
                            ct = 0;
                        }

                    }
                    if (ct < 40)
                        ticket.AgregarEnConceptos(new String[]{notTem,"","",""},"1");
                        // Despite its indentation, this dash row is not governed by the if above;
                        // it is added once after every printed note.
                        ticket.AgregarEnConceptos(new String[]{ticket.Linea("-"),"","",""},"1");

                }

            }
        }

        // The cut is added as the last comment line after seven blank lines, so Contenido()
        // already holds it and nothing is appended afterwards.
        ticket.AgregarEnComentarios(ticket.Linea("-"));
        for (int i=0;i<7;i++)
            ticket.AgregarEnComentarios(" ");
        ticket.AgregarEnComentarios(ticket.CorteTicket());

        return ticket.Contenido();
    }

    //TICKET CUENTA
    public String TicketCuenta2(String orden, String mesa, String cuenta, String cliente, String fechahora, Object [] empresa,String datoenvio,Object[][] productos, String total){

        // empresa is read at indexes 1, 2, 4 and 5: 1 and 2 are joined with " - " into the
        // centered first line, and 4 and 5 are optional lines.
        int longitud=44, margenIzq=2, margenDer=2;
        ticket=new Ticket(longitud,margenIzq,margenDer);

        // Five 8-character columns make 40; there is no name column, so each product's name is
        // printed on its own line before its row.
        ticket.ConfigurarConceptos(new String[]{"CNT","PRECIO","EXTRA","DESC. ","SUBTOTAL"},new int[]{8,8,8,8,8},new int[]{Ticket.IZQUIERDA,Ticket.DERECHA,Ticket.DERECHA,Ticket.DERECHA,Ticket.DERECHA});

//titulo
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(empresa[1]+" - "+empresa[2],Ticket.CENTRO));
        // Header lines for indexes 4 and 5 appear only when the cell text is non-empty, and index
        // 5 is prefixed with "TEL. ".
        if(!(empresa[4]+"").isEmpty())
            ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(empresa[4]+"",Ticket.CENTRO));
        if(!(empresa[5]+"").isEmpty())
            ticket.AgregarEnTitulo(ticket.CadenaEnPosicion("TEL. "+empresa[5],Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.Linea("-"));
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion("TICKET CUENTA MESA "+mesa,Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(cliente,Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(fechahora,Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.Linea("-"));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("ORDEN: "+orden,"CUENTA: "+cuenta));
        ticket.AgregarEnTitulo(ticket.Linea("-"));

        // Bill rows are not checked for null, so every slot must hold a row; index 1 is the name,
        // and indexes 0, 2, 3, 4 and 5 fill CNT, PRECIO, EXTRA, DESC. and SUBTOTAL.
        for (int i=0;i<productos.length;i++) {
            ticket.AgregarDirectoEnConceptos(ticket.CadenaEnPosicion(productos[i][1]+"",Ticket.IZQUIERDA));
            ticket.AgregarEnConceptos(new String[]{productos[i][0]+"",productos[i][2]+"",productos[i][3]+"",productos[i][4]+"",productos[i][5]+""},"0");

        }
        ticket.AgregarEnComentarios(ticket.Linea("-"));
        // total is printed exactly as given after "$ "; this method does no formatting or
        // arithmetic on it.
        ticket.AgregarEnComentarios(ticket.DetalleSeparado("TOTAL A PAGAR:", "$ "+total));
        ticket.AgregarEnComentarios(ticket.Linea("-"));
        // Delivery data is read line by line. A line that starts with REP:, DOM: or TEL: and is
        // longer than that 4-character prefix is printed with a label in place of the prefix, so
        // "REP:ABC" prints REPARTIDOR: with ABC. A bare "REP:" or any other line is ignored.
        if (!datoenvio.isEmpty()){
        String[] pde=datoenvio.split("\n");
        for (String p:pde)
            if (p.startsWith("REP:")&&p.length()>4)
                ticket.AgregarEnComentarios(ticket.DetalleSeparado("REPARTIDOR:",p.substring(4)));
            else if (p.startsWith("DOM:")&&p.length()>4)
                ticket.AgregarEnComentarios(ticket.DetalleSeparado("DOMICILIO:",p.substring(4)));
            else if (p.startsWith("TEL:")&&p.length()>4)
                ticket.AgregarEnComentarios(ticket.DetalleSeparado("TELEFONO:",p.substring(4)));

        // This closing dash line belongs to the if, so it appears only when delivery data was
        // given.
        ticket.AgregarEnComentarios(ticket.Linea("-"));}
        // The thank-you line is the last comment; the cut follows it outside the sections.
        ticket.AgregarEnComentarios(ticket.CadenaEnPosicion("GRACIAS POR SU PREFERENCIA",Ticket.CENTRO));



        String ticketcompleto=ticket.Contenido();

        ticketcompleto+="\n"+ticket.CorteTicket();
        return ticketcompleto;

    }


    //TICKET CUENTA
    public String TicketCuenta(String orden, String mesa, String cuenta, String cliente, String fecha, Object [] empresa,Object[][] productos, String total){

        int longitud=44, margenIzq=2, margenDer=2;
        ticket=new Ticket(longitud,margenIzq,margenDer);


        // Here the product name at index 1 is a column, and the widths 4+14+7+7+8 make 40; there
        // is no discount column, so index 4 is never read.
        ticket.ConfigurarConceptos(new String[]{"CNT","PRODUCTO","PRECIO ","EXTRA  ","SUBTOTAL"},new int[]{4,14,7,7,8},new int[]{Ticket.IZQUIERDA,Ticket.IZQUIERDA,Ticket.DERECHA,Ticket.DERECHA,Ticket.DERECHA});
//titulo
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(empresa[1]+" - "+empresa[2],Ticket.CENTRO));
        if(!(empresa[4]+"").isEmpty())
            ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(empresa[4]+"",Ticket.CENTRO));
        if(!(empresa[5]+"").isEmpty())
            ticket.AgregarEnTitulo(ticket.CadenaEnPosicion("TEL. "+empresa[5],Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.Linea("-"));
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion("TICKET CUENTA MESA "+mesa,Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(cliente,Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(fecha,Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.Linea("-"));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("ORDEN: "+orden,"CUENTA: "+cuenta));
        ticket.AgregarEnTitulo(ticket.Linea("-"));

        for (int i=0;i<productos.length;i++) {
            ticket.AgregarEnConceptos(new String[]{productos[i][0]+"",productos[i][1]+"",productos[i][2]+"",productos[i][3]+"",productos[i][5]+""},"0");

        }

        ticket.AgregarEnComentarios(ticket.Linea("-"));
        ticket.AgregarEnComentarios(ticket.DetalleSeparado("TOTAL A PAGAR:", "$ "+total));
        ticket.AgregarEnComentarios(ticket.Linea("-"));
        ticket.AgregarEnComentarios(ticket.CadenaEnPosicion("GRACIAS POR SU PREFERENCIA",Ticket.CENTRO));
        // Seven blank lines end this bill, and no CorteTicket is added, unlike the other bill
        // methods.
        for (int i=0;i<7;i++)
            ticket.AgregarEnComentarios(" ");

        return ticket.Contenido();

    }


    //TICKET CUENTA FINAL
    public String TicketCuentaFin(String orden, String mesa, String cuenta, String cliente, String fechahora, Object [] empresa,String datoenvio, Object[][] productos,String subtotal,String puntos,String descuento,String total,boolean imprimirlogo,String logocharsep,int logonumsep){

        int longitud=44, margenIzq=2, margenDer=2;
       ticket=new Ticket(longitud,margenIzq,margenDer);

        // Same column layout as TicketCuenta2; this bill adds points and discount lines to the
        // summary.
        ticket.ConfigurarConceptos(new String[]{"CNT","PRECIO","EXTRA","DESC. ","SUBTOTAL"},new int[]{8,8,8,8,8},new int[]{Ticket.IZQUIERDA,Ticket.DERECHA,Ticket.DERECHA,Ticket.DERECHA,Ticket.DERECHA});

        // Same logo conditions as the Zona3 order ticket: a requested logo with non-empty
        // separator text and a count of zero or more.
        if (imprimirlogo&&logocharsep!=null&&!logocharsep.isEmpty()&&logonumsep>=0){
           ticket.AgregarComandoLogo(logocharsep,logonumsep);

        }


//titulo
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(ticket.CadenaEnPosicion(empresa[1]+" - "+empresa[2],Ticket.CENTRO),Ticket.CENTRO));
        if(!(empresa[4]+"").isEmpty())
            ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(empresa[4]+"",Ticket.CENTRO));
        if(!(empresa[5]+"").isEmpty())
            ticket.AgregarEnTitulo(ticket.CadenaEnPosicion("TEL. "+empresa[5],Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.Linea("-"));
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion("TICKET CUENTA MESA "+mesa,Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(cliente,Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(fechahora,Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.Linea("-"));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("ORDEN: "+orden,"CUENTA: "+cuenta));
        ticket.AgregarEnTitulo(ticket.Linea("-"));

        for (int i=0;i<productos.length;i++) {
            ticket.AgregarDirectoEnConceptos(ticket.CadenaEnPosicion(productos[i][1]+"",Ticket.IZQUIERDA));
            ticket.AgregarEnConceptos(new String[]{productos[i][0]+"",productos[i][2]+"",productos[i][3]+"",productos[i][4]+"",productos[i][5]+""},"0");

        }
        ticket.AgregarEnComentarios(ticket.Linea("-"));

        // The four amounts are shown as passed, each after "$ "; no arithmetic is done on them in
        // this method.
        ticket.AgregarEnComentarios(ticket.DetalleSeparado("SUBTOTAL CUENTA:","$ "+subtotal));
        ticket.AgregarEnComentarios(ticket.DetalleSeparado("PUNTOS APLICADOS:","$ "+puntos));
        ticket.AgregarEnComentarios(ticket.DetalleSeparado("DESCUENTO EXTRA:","$ "+descuento));
        ticket.AgregarEnComentarios(ticket.DetalleSeparado("TOTAL A PAGAR:", "$ "+total));
        ticket.AgregarEnComentarios(ticket.Linea("-"));

        // Same delivery-line parsing as TicketCuenta2: REP:, DOM: and TEL: lines with content
        // after the prefix are labelled, and other lines are skipped.
        if (!datoenvio.isEmpty()){
            String[] pde=datoenvio.split("\n");
            for (String p:pde)
                if (p.startsWith("REP:")&&p.length()>4)
                   ticket.AgregarEnComentarios(ticket.DetalleSeparado("REPARTIDOR:",p.substring(4)));
              else if (p.startsWith("DOM:")&&p.length()>4)
                   ticket.AgregarEnComentarios(ticket.DetalleSeparado("DOMICILIO:",p.substring(4)));
               else if (p.startsWith("TEL:")&&p.length()>4)
                    ticket.AgregarEnComentarios(ticket.DetalleSeparado("TELEFONO:",p.substring(4)));

            ticket.AgregarEnComentarios(ticket.Linea("-"));
        }

        ticket.AgregarEnComentarios(ticket.CadenaEnPosicion("GRACIAS POR SU PREFERENCIA",Ticket.CENTRO));

        String ticketcompleto=ticket.Contenido();

        ticketcompleto+="\n"+ ticket.CorteTicket();
        return ticketcompleto;

    }


    //TICKET GENERICO
    public String TicketOrdenCancelada(String mesa,String orden,String nombre, String fechahora,String mensaje){

        int longitud=44, margenIzq=2, margenDer=2;

        ticket=new Ticket(longitud,margenIzq,margenDer);
//titulo
        ticket.AgregarEnTitulo(ticket.Linea("-"));
        // The caller's message is the centered heading between two dash lines; this ticket has no
        // product or comment section.
        ticket.AgregarEnTitulo(ticket.CadenaEnPosicion(mensaje,Ticket.CENTRO));
        ticket.AgregarEnTitulo(ticket.Linea("-"));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("MESA: "+mesa,"ORDEN: "+orden));
        ticket.AgregarEnTitulo(ticket.DetalleSeparado("NOMBRE: "+nombre,fechahora));
        ticket.AgregarEnTitulo(ticket.Linea("-"));

        String ticketcancelado=ticket.Contenido();

        ticketcancelado+="\n"+ticket.CorteTicket();
        return ticketcancelado;
    }


}
