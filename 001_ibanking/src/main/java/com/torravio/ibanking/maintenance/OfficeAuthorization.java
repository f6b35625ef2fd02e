/*
 * Records one authorizer's decision on a route and then derives the route's overall request
 * status. The authorization row identified by user, route, company and SAUTORIZACION receives the
 * decision, the date and the subsystem. The route's account-in-route row then follows that
 * decision, but once the route is NEGADA it stays NEGADA when there are several authorizers. A
 * request that arrives as SOLICITADA is returned before any validation or write. At the end,
 * OfficeOperationsQuery rebuilds the operation table and runs again on the same detail.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tibankingaccountinroute;
import com.torravio.hb.persistence.safe.TibankingaccountinrouteKey;
import com.torravio.hb.persistence.safe.Tibankingrouteauthorize;
import com.torravio.hb.persistence.safe.TibankingrouteauthorizeKey;
import com.torravio.ibanking.helper.RouteStatus;
import com.torravio.ibanking.query.OfficeOperationsQuery;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

public class OfficeAuthorization extends MaintenanceCommand {

    /**
     * This value is stored as csubsistema on every authorization row updated here.
     */
    private static final String HB_SUBSYSTEM = "18";

    /**
     * The query selects all authorization rows of one route for a company and user at the given
     * expiry date, whatever their authorization number. The size of the result decides how the
     * route status is derived.
     */
    private static final String HQL_AUTHORIZETRANSACTION =
            "SELECT o FROM com.torravio.hb.persistence.safe.Tibankingrouteauthorize o " +
            "WHERE " +
            "   o.pk.cpersona_compania = :cpersona_compania AND " +
            "   o.pk.cusuario = :cusuario AND " +
            "   o.pk.numeroruta = :numeroruta AND " +
            "   o.pk.fhasta = :fhasta ";

    @Override
	public Detail executeNormal(Detail detail) throws Exception {

        Integer cpersona_compania = detail.getCompany();
        String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO").getValue();
        Integer numeroruta = BeanManager.convertObject(detail.findFieldByNameCreate("NUMERORUTA").getValue(), Integer.class);
        Integer sautorizacion = BeanManager.convertObject(detail.findFieldByNameCreate("SAUTORIZACION").getValue(), Integer.class);
        String detalle = (String) detail.findFieldByNameCreate("_DETALLE_").getValue(); //detalleautorizacion
        String authorize = (String) detail.findFieldByNameCreate("_AUTHORIZE_").getValue();

        // The detail must carry a table with alias FINANCIERO. Its records are copied into a
        // scratch table and then added back in the same order, so the table ends up holding the
        // same records.
        Table table = detail.findTableByAlias("FINANCIERO");
        Table taux = new Table("AUXILIAR","AUXILIAR");

        for (int i = 0; i < table.getRecordCount(); i++) {
            Record r = table.findRecordByNumber(i);
            taux.addRecord(r);
        }
        table.clearRecords();

        for (int i = 0; i < taux.getRecordCount(); i++) {
            Record r = taux.findRecordByNumber(i);
            table.addRecord(r);
        }
        
        //Las operaciones en estado solicitada no se procesan
        if(authorize != null && (authorize.compareTo(RouteStatus.SOLICITADA.getStatus()) == 0)){
            return detail;
        }

        //Valores obligatorios
        if(cusuario == null || numeroruta == null || sautorizacion == null || authorize == null){
        	throw new TorravioException("IBK001","VALORES NO ENVIADOS", new Object[0]);
        }

        TibankingrouteauthorizeKey ibankingrouteauthorizeKey =
                new TibankingrouteauthorizeKey(cusuario,numeroruta,cpersona_compania,
                sautorizacion,ApplicationDates.getDefaultExpiryTimestamp());
        final Tibankingrouteauthorize ibankingrouteauthorize = Helper.getSession().get(Tibankingrouteauthorize.class, ibankingrouteauthorizeKey);
        if(ibankingrouteauthorize == null){
        	throw new TorravioException("IBK007","NO EXISTE LA AUTORIZACION {0} DE LA RUTA {1}", new Object[]{sautorizacion, numeroruta});
        }
        ibankingrouteauthorize.setFautorizacion(ApplicationDates.getInstance().getDataBaseDate());

        // A PREAPROBADA decision is stored on the authorization row as APROBADA. The route row
        // further down receives authorize exactly as it was sent.
        if(authorize!=null && (authorize.compareTo(RouteStatus.PREAPROBADA.getStatus()) == 0)){
            ibankingrouteauthorize.setCestatussolicitud(RouteStatus.APROBADA.getStatus());
        }
        else{
            ibankingrouteauthorize.setCestatussolicitud(authorize);
        }

        ibankingrouteauthorize.setCsubsistema(HB_SUBSYSTEM);
        ibankingrouteauthorize.setDetalleautorizacion(detalle);

        Helper.saveOrUpdate(ibankingrouteauthorize);

        // A null list means the query failed. In that case the route row is left unchanged.
        List<Tibankingrouteauthorize> listIbankingrouteauthorize = this.getAuthorizer(cpersona_compania, cusuario, numeroruta);

        if(listIbankingrouteauthorize != null){
            TibankingaccountinrouteKey ibankingaccountinrouteKey =
                    new TibankingaccountinrouteKey(cusuario,numeroruta,cpersona_compania,
                    ApplicationDates.getDefaultExpiryTimestamp());
            final Tibankingaccountinroute ibankingaccountinroute = Helper.getSession().get(Tibankingaccountinroute.class, ibankingaccountinrouteKey);

            //solo tiene un autorizador entonces puede alterar el estado de la operacion
            if(listIbankingrouteauthorize.size() == 1){
                ibankingaccountinroute.setCestatussolicitud(authorize);
            }
            else{
                //una ruta negada por otro autorizador sigue negada
                if((authorize !=null && (authorize.compareTo(RouteStatus.NEGADA.getStatus()) == 0))
                        || RouteStatus.NEGADA.getStatus().equals(ibankingaccountinroute.getCestatussolicitud()))
                {
                    ibankingaccountinroute.setCestatussolicitud(RouteStatus.NEGADA.getStatus());
                }
                else
                {
                    ibankingaccountinroute.setCestatussolicitud(authorize);
                }
            }
            Helper.saveOrUpdate(ibankingaccountinroute);
        }
        
        //Se retorna a la misma actividad
        OfficeOperationsQuery officeOperationsQuery = new OfficeOperationsQuery();
        // The operation table is created before DETALLE is set and before the query runs against
        // the same detail.
        officeOperationsQuery.createOperationTable(detail);
        detail.findFieldByNameCreate("DETALLE").setValue("true");
        officeOperationsQuery.execute(detail);
        
        return detail;
    }

    @Override
	public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

    private List<Tibankingrouteauthorize> getAuthorizer(Integer cpersona_compania, String cusuario, Integer numeroruta) throws Exception{
        List<Tibankingrouteauthorize> listIbankingrouteauthorize = new ArrayList<Tibankingrouteauthorize>();

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_AUTHORIZETRANSACTION);
        utilHB.setInteger("cpersona_compania",cpersona_compania);
        utilHB.setString("cusuario",cusuario);
        utilHB.setInteger("numeroruta",numeroruta);
        utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.getList();

        try {
            listIbankingrouteauthorize=utilHB.getList();
        } catch (Exception ex) {
            // The exception is swallowed and signalled only by the null return.
            listIbankingrouteauthorize = null;
        }

        return listIbankingrouteauthorize;
    }

}
