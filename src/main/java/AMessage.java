/*
 * Plain holder bundling a session, sender and recipient names, message text and accepted time, all
 * public fields set once by the package-private constructor.
 */
import java.util.Date;

import javax.servlet.http.HttpSession;

public class AMessage {

	public HttpSession session;
	public String fromName;
	public String toName;
	public String message;
	public Date acceptedTime;
	
	AMessage(HttpSession session, String fromName, String toName, String message, Date acceptedTime){
		this.session = session;
		this.fromName = fromName;
		this.toName = toName;
		this.message = message;
		this.acceptedTime = acceptedTime;		
	}
}
