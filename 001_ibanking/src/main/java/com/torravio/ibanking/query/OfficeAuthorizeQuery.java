/*
 * Prepares the authorization step for a user's pending transaction route. It reads the route's
 * stored XML payload, rebuilds a new Detail from it and copies the message id, user, role and
 * TARJETA from the request. Then it loads all current authorizations of the route and sets
 * _AUTHORIZE_ to approved or pre-approved. getTransaction runs first, so a missing route fails
 * with IBK005 before any authorization is read.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tibankingrouteauthorize;
import com.torravio.ibanking.helper.RouteStatus;
import com.torravio.processor.query.QueryCommand;

import java.io.InputStream;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.ScrollableResults;

public class OfficeAuthorizeQuery  extends QueryCommand{

    /**
     * Selects only the datos column, which getTransaction reads as a CLOB holding XML.
     */
    private static final String HQL_SOLICITUDETRANSACTION=
        "SELECT "+
        "o.datos " +
        "FROM com.torravio.hb.persistence.safe.Tibankingaccountinroute o "+
        "WHERE "+
        " o.pk.cpersona_compania = :cpersona_compania AND "+
        "   o.pk.cusuario = :cusuario AND "+
        "   o.pk.numeroruta = :numeroruta AND "+
        "   o.pk.fhasta = :fhasta ";	

    private static final String HQL_AUTHORIZETRANSACTION=
    	"SELECT "+
        "o "+
        "FROM com.torravio.hb.persistence.safe.Tibankingrouteauthorize o "+
        "WHERE "+
        " o.pk.cpersona_compania = :cpersona_compania AND "+
        "   o.pk.cusuario = :cusuario AND "+
        "   o.pk.numeroruta = :numeroruta AND "+
        "   o.pk.fhasta = :fhasta ";	
	
    @Override
    public Detail execute(Detail detail) throws Exception {
        Integer cpersona_compania = detail.getCompany();
        String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO").getValue();
        Integer numeroruta = BeanManager.convertObject(detail.findFieldByNameCreate("NUMERORUTA").getValue(), Integer.class);
        Integer sautorizacion = BeanManager.convertObject(detail.findFieldByNameCreate("SAUTORIZACION").getValue(), Integer.class);
        
        // CUSUARIO and NUMERORUTA are required; SAUTORIZACION is not checked here.
        if (cusuario == null || numeroruta == null){
            throw new TorravioException("IBK001", "VALORES NO ENVIADOS", new Object[]{});
        }
        String data = this.getTransaction(cpersona_compania, cusuario, numeroruta);
        XMLParser xml = new XMLParser(data);
        // The returned detail is built from the stored payload, not from the request; only the
        // fields copied below carry over.
        Detail outDetail = new Detail(xml);
        
        outDetail.setMessageid(detail.getMessageid());
        outDetail.setUser(detail.getUser());
        outDetail.setRole(detail.getRole());
        outDetail.findFieldByNameCreate("TARJETA").
        	setValue(detail.findFieldByNameCreate("TARJETA").getValue().toString());
        // Verify if the transaction is valid to continue next step for authorize
        
        List<Tibankingrouteauthorize> listIbankingrouteauthorize = getAuthorizer(cpersona_compania, cusuario, numeroruta);
        Tibankingrouteauthorize ibankingrouteauthorize=new Tibankingrouteauthorize();
        // A null list means the lookup failed; then _AUTHORIZE_ is not set at all.
        if (listIbankingrouteauthorize!=null)
	        if (listIbankingrouteauthorize.size()==1 )
	        	outDetail.findFieldByNameCreate("_AUTHORIZE_").setValue(RouteStatus.APROBADA.getStatus());
	        else{
	        	int count=0;
	        	boolean authorize=false;
	        	for(Tibankingrouteauthorize authorization:listIbankingrouteauthorize){
	        		// Counts how many authorizations are still requested and keeps the one whose
	        		// sequence equals SAUTORIZACION.
	        		if (authorization.getCestatussolicitud().compareTo(RouteStatus.SOLICITADA.getStatus())==0)
	        			count++;
	        		if (authorization.getPk().getSautorizacion().compareTo(sautorizacion)==0)
	        				ibankingrouteauthorize=authorization;
	        	}
	        	// The key test is how the code tells that no listed authorization matched the
	        	// requested sequence.
	        	if (ibankingrouteauthorize.getPk()==null)
	        		throw new TorravioException("IBK007", "NO EXISTE LA AUTORIZACION {0} DE LA RUTA {1}", new Object[]{sautorizacion, numeroruta});
	        	// Approval needs exactly one pending authorization, and it must be the requested
	        	// one. For example, with sequences 1 approved and 2 requested, asking for 2
	        	// approves. If 2 and 3 were both requested, asking for 2 gives count 2 and
	        	// pre-approval.
	        	if (count==1)//si solo hay una autorizacion pendiente
	        		if (ibankingrouteauthorize.getCestatussolicitud().compareTo(RouteStatus.SOLICITADA.getStatus())==0)
	        			authorize=true;
	        	if (authorize)
	        		outDetail.findFieldByNameCreate("_AUTHORIZE_").setValue(RouteStatus.APROBADA.getStatus());
	        	else
	        		outDetail.findFieldByNameCreate("_AUTHORIZE_").setValue(RouteStatus.PREAPROBADA.getStatus());
	        	
	        }
	    // Every output carries the requested sequence and _SOLICITUDE_ set to false, whatever the
	    // authorization outcome.
	    outDetail.findFieldByNameCreate("SAUTORIZACION").setValue(sautorizacion);
	    outDetail.findFieldByNameCreate("_SOLICITUDE_").setValue(false);
        
        return outDetail;
    }

    private String getTransaction(Integer cpersona_compania, String cusuario, Integer numeroruta) throws Exception{
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_SOLICITUDETRANSACTION);
        utilHB.setInteger("cpersona_compania", cpersona_compania);
        utilHB.setString("cusuario", cusuario);
        utilHB.setInteger("numeroruta", numeroruta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        ScrollableResults sr = utilHB.getScroll();
        // Only the first matching row is used; no row means the route does not exist.
        if (!sr.next()) {
            sr.close();
            throw new TorravioException("IBK005", "NO EXISTE LA RUTA {0}", new Object[]{numeroruta});
        }
        Clob clob = sr.getClob(0);
        // The CLOB is read as an ASCII stream, and the scroll is closed after the text is
        // extracted.
        InputStream is = clob.getAsciiStream();
        String data = FileHelper.readStream(is);
        sr.close();
        return data;
    }
    
    /**
     * Returns all current authorizations of the route, or null when the list query throws, which
     * execute treats as no decision.
     */
    private List<Tibankingrouteauthorize> getAuthorizer(Integer cpersona_compania, String cusuario, Integer numeroruta) throws Exception{
    	List<Tibankingrouteauthorize> listIbankingrouteauthorize = new ArrayList<Tibankingrouteauthorize>(); 
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_AUTHORIZETRANSACTION);
        utilHB.setInteger("cpersona_compania", cpersona_compania);
        utilHB.setString("cusuario", cusuario);
        utilHB.setInteger("numeroruta", numeroruta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.getList();
        try{
        	listIbankingrouteauthorize = utilHB.getList();
        }catch(Exception ex){
        	listIbankingrouteauthorize = null; 
        }
        return listIbankingrouteauthorize;
    }
    
}
