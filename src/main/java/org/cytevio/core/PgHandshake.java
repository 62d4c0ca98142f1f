package org.cytevio.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.sql.SQLException;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.cytevio.ConnectionConstants;
import org.cytevio.PG_Stream;
import org.cytevio.dsn.DataSource;
import org.cytevio.enums.PgProtocol;
import org.cytevio.enums.SecurityLevel;
import org.cytevio.jdbc1.AbstractJdbc1Connection;
import org.cytevio.logging.Param;
import org.cytevio.util.ComProtocol;
import org.cytevio.util.MD5encrypt;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;
import org.cytevio.util.UnixCrypt;

/**
 * Objects of this class uses to authenticate user and maintaining the communication protocol between
 * PostgreSQL UDB Server and PostgreSQL Client<br>
 * Below steps are involved in connecting to PostgreSQL UDB Server<br>
 * <ol>
 * <li>CP negotiation</li>
 * <li>Handshake with the PostgreSQL UDB Server</li>
 * <li>Authenticate the user</li>
 * <li>Get session details like cancellation key, pid, warnings etc from server</li>
 * </ol>
 * 
 */
public class PgHandshake
{

	/**
	 * @hide hides constant from customer view
	 */
	private static final int CLIENT_TYPE_JDBC = 0x00000003;

	/**
	 * @hide hides constant from customer view
	 */
	private static final int CP_VERSION_2 = 2;

	/**
	 * @hide hides constant from customer view
	 */
	private static final int MAJORPROTOLEN = 2;

	/**
	 * @hide hides constant from customer view
	 */
	private static final int MINORPROTOLEN = 2;

	/**
	 * @hide hides constant from customer view
	 */
	private static final int OPCODELEN = 2;

	/**
	 * @hide hides constant from customer view
	 */
	private int MAJORPROTOCOL = 3;

	/**
	 * @hide hides constant from customer view
	 */
	private int MINORPROTOCOL = 3;

	/**
	 * @hide hides constant from customer view
	 */
	private static final int DATA_LENGTH = 2;

	/**
	 * Once TLS starts, refreshStreams switches this stream over, so every later read and write
	 * here goes through TLS.
	 */
	private PG_Stream stream = null;

	private Encoding encoding = null;

	private AbstractJdbc1Connection connection;

	/**
	 * Construct an instance.
	 * 
	 * @param stream holds postgres communication stream object.
	 * @param encoding user given charset value.
	 * @param connection connection the connection obj.
	 */
	public PgHandshake(PG_Stream stream, Encoding encoding,
			AbstractJdbc1Connection connection)
	{
		this.stream = stream;
		this.encoding = encoding;
		this.connection = connection;
	}

	/**
	 * Attempts to make a database connection using the given data source.<br>
	 * Basically below steps are done in performing this operation.
	 * <ol>
	 * <li>CP negotiation</li>
	 * <li>Handshake with the PostgreSQL UDB Server</li>
	 * <li>Authenticate the user</li>
	 * <li>Get session details like cancellation key, pid, warnings etc from server</li>
	 * </ol>
	 * 
	 * @param dataSource of type {@link DataSource}
	 * @exception SQLException if a database access error occurs
	 * @exception IOException if an IOexception occurs
	 */
	public void connect(DataSource dataSource) throws SQLException, IOException
	{
		
		connection.LOGGER.entry(new Param("source",dataSource));
		// CP negotiation
		connection.LOGGER.info("Negotiating The Communication protocol version.....");
		// Negotiation must run first because it may lower connection.comProtocolVersion. Both the
		// secured-session check below and the handshake states depend on the negotiated value.
		negotiateVersion();

		// Only-secured sessions need TLS, and the handshake starts TLS only from protocol version
		// 3. Older versions are refused before any handshake data is sent.
		if (dataSource.getSecurityLevel() == SecurityLevel.ONLY_SECURED
				&& connection.comProtocolVersion < 3)
		{
			throw new PSQLException(
					"Need to have unsecured session while connecting to old backends.",
					PSQLState.CONNECTION_REJECTED);
		}

		// Client handshake
		connection.LOGGER.info("Sending required information.....");
		// Keep these steps in this order: each one reads the server replies that follow the
		// previous step on the same stream.
		handshake(dataSource.getDatabase(), dataSource.getUser());

		// Authenticate user
		connection.LOGGER.info("Authenticating.....");
		authenticate(dataSource.getPassword());

		// get connection details like pid, cancellation key, warnings etc
		connection.LOGGER.info("Getting session properties.....");
		readyForQuery();
		connection.LOGGER.exit();
	}

	/**
	 * Sends and receives the CP negotiation data between client and PostgreSQL UDB server. <br>
	 * Data flow between client and server <BR>
	 * <OL>
	 * <LI/>Send Client Data, includes CP Version
	 * <LI/>Receive the server response and take over a negotiated CP Version
	 * </OL>
	 * <B>Data Received</B> <br>
	 * E - Error M - Negotiate N - Success
	 * 
	 * @throws SQLException , if any error occurs in PostgreSQL server or in client
	 */
	private void negotiateVersion() throws SQLException
	{
		connection.LOGGER.entry();
		connection.LOGGER.debug("CLIENT BEGIN");
		connection.LOGGER.debug("Com protocol version (Supported) : " + connection.comProtocolVersion);
		// send com Protocol version to server and flush
		sendIntegerData(ConnectionConstants.HSV2_CLIENT_BEGIN,
				connection.comProtocolVersion, DATA_LENGTH);
		// Without this flush the proposal may stay buffered while the read below waits for a
		// reply.
		stream.flush();

		// Get response from server
		char type = (char)stream.ReceiveChar();
		switch (type)
		{
				// Negotiate
			case ConnectionConstants.NEGOTIATE:
				connection.LOGGER.debug("NEGOTIATE");
				// The server's counter-offer is a single byte and replaces the client's version. A
				// SUCCESS reply keeps the proposed version.
				int version = stream.ReceiveChar();
				// If the server answers 50 then connect with CP version 2
				if (version == 50)
				{
					connection.comProtocolVersion = CP_VERSION_2;
				}
				else
				{
					connection.comProtocolVersion =  version;
				}
				connection.LOGGER.debug("Com protocol version (Negotiated) : " + connection.comProtocolVersion);
				break;

				// Success
			case ConnectionConstants.SUCCESS:
				connection.LOGGER.debug("SUCCESS");
				break;

				// Error
			case ConnectionConstants.ERROR:
				connection.LOGGER.debug("ERROR");
				String error = stream.ReceiveString(encoding);
				PSQLException exception = new PSQLException(error,
						PSQLState.UNKNOWN_STATE);
				connection.LOGGER.fatal(exception);
				throw exception;

				// Invalid response
			default:
				exception = new PSQLException("postgresql.con.type", new Character(
						type), PSQLState.UNKNOWN_STATE);
				connection.LOGGER.fatal(exception);
				throw exception;
		}
		connection.LOGGER.exit();
	}

	/**
	 * SSL Initialization: Creates SSLSocket over current socket and switches the streams to it
	 * 
	 * @param secure the requested security level
	 * @throws SQLException , if any exception occurs in PostgreSQL server
	 * @throws IOException , if any exception occurs while performing IO operations
	 */
	private void initializeSSL(SecurityLevel secure) throws SQLException,
			IOException
	{
		SSLSocket sslSocket = null;
		// This is a two-step exchange. First the requested security level goes out as a 4-byte
		// value, then the CONNECT opcode. Each send is flushed and followed by one reply byte.
		int state = ConnectionConstants.HSV2_SSL_NEGOTIATE;
		while (state != 0)
		{
			switch (state)
			{
				case ConnectionConstants.HSV2_SSL_NEGOTIATE:
					sendIntegerData(ConnectionConstants.HSV2_SSL_NEGOTIATE, secure.getLevel(), 4);
					state = ConnectionConstants.HSV2_SSL_CONNECT;
					break;
				case ConnectionConstants.HSV2_SSL_CONNECT:
					sendOpcode(ConnectionConstants.HSV2_SSL_CONNECT);
					state = 0;
				default:
					break;
			}
			stream.flush();

			// State 0 here means CONNECT was just sent. The TLS handshake runs on the socket
			// created from the earlier SSL reply, and the reply read next arrives over TLS.
			if (state == 0)
			{
				sslSocket.startHandshake();
				stream.refreshStreams(sslSocket);
			}

			int data = stream.ReceiveChar();
			switch (data)
			{
				// The server agreed to TLS. The socket is created now but handshaken only after
				// CONNECT is sent.
				case ConnectionConstants.SSL:
					sslSocket = createSSLSocket();
					break;
				case ConnectionConstants.SUCCESS:
					// Without SSL an only-secured session is refused
					if (sslSocket == null && secure == SecurityLevel.ONLY_SECURED)
					{
						PSQLException exception = new PSQLException(
								"Need to have secured session but the server does not use SSL.",
								PSQLState.CONNECTION_REJECTED);
						connection.LOGGER.fatal(exception);
						throw exception;
					}
					// SUCCESS ends the loop. If it answers the first message, no CONNECT is sent
					// and the session stays plain.
					state = 0;
					break;
				case ConnectionConstants.ERROR:
					String error = stream.ReceiveString(encoding);
					PSQLException exception = new PSQLException(error,
							PSQLState.UNKNOWN_STATE);
					connection.LOGGER.fatal(exception);
					throw exception;

				default:
					exception = new PSQLException("postgresql.con.type",
							new Character((char)data), PSQLState.UNKNOWN_STATE);
					connection.LOGGER.fatal(exception);
					throw exception;
			}
		}
	}

	/**
	 * Backend version handshake with the connection parameters DATA FLOW: Send SSL initialization information
	 * if comm protocol version is 3. Sends database name to server Sends User name to server Sends Client
	 * type (jdbc) to server Sends the Postgres protocol version to server Sends done to server
	 * 
	 * @param database , holds database name of {@link DataSource#getDatabase() source.getDatabase()}
	 * @param user , holds user of {@link DataSource#getUser() source.getUser()}
	 * @throws SQLException , if any exception occurs in PostgreSQL server
	 * @throws IOException . if any exception occurs while performing IO operations
	 * @see #initializeSSL(SecurityLevel)
	 */
	private void handshake(String database, String user) throws SQLException,
			IOException
	{
		connection.LOGGER.entry(new Param("database",database),new Param("user",user));
		// Get the handshake states for current comm protocol version
		List<Integer> states = ComProtocol.INSTANCE
				.getStates(connection.comProtocolVersion);
		connection.LOGGER.debug("States : " + states);

		// The order of the states list fixes the order of the messages on the wire.
		int statesCount = states.size();
		PgProtocol protocol = PgProtocol.PROTOCOL_LATEST;
		connection.LOGGER.debug("Postgres protocol version (Supported) : " + protocol);
		for (int i = 0; i < statesCount; i++)
		{
			int data = states.get(i);
			switch (data)
			{
				// Initialize SSL if the com protocol supports it
				case ConnectionConstants.HSV2_SSL_BEGIN:
					if (connection.comProtocolVersion >= 3)
					{
						// initializeSSL reads its own replies, so continue skips the flush and
						// reply read below. That read would otherwise consume a byte meant for the
						// next state.
						initializeSSL(connection.getDataSource().getSecurityLevel());
						continue;
					}
					break;

				// Send database info
				case ConnectionConstants.HSV2_DB:
					connection.LOGGER.debug("HSV2_DB");
					sendStringData(ConnectionConstants.HSV2_DB, database);
					break;

					// Send user info
				case ConnectionConstants.HSV2_USER:
					connection.LOGGER.debug("HSV2_USER");
					sendStringData(ConnectionConstants.HSV2_USER, user);
					break;

				case ConnectionConstants.HSV2_CLIENT_TYPE:
					connection.LOGGER.debug("HSV2_CLIENT_TYPE");
					// The client type goes out as a 2-byte value.
					sendIntegerData(ConnectionConstants.HSV2_CLIENT_TYPE, CLIENT_TYPE_JDBC, DATA_LENGTH);
					break;

					// Send protocol version
				case ConnectionConstants.HSV2_PROTOCOL:
					connection.LOGGER.debug("HSV2_PROTOCOL");
					sendPgProtocol(ConnectionConstants.HSV2_PROTOCOL, protocol);
					break;

					// Send done info
				case ConnectionConstants.HSV2_CLIENT_DONE:
					connection.LOGGER.debug("HSV2_CLIENT_DONE");
					sendOpcode(ConnectionConstants.HSV2_CLIENT_DONE);
					break;
			}
			stream.flush();

			// no need to read any data if client send done to server
			if (data == ConnectionConstants.HSV2_CLIENT_DONE)
			{
				// The reply to DONE is left on the stream for authenticate, which reads it as the
				// first authentication message.
				break;
			}

			// read the response from the server
			char type = (char)stream.ReceiveChar();
			switch (type)
			{
				case ConnectionConstants.SUCCESS:
					connection.LOGGER.debug("SUCCESS");
					break;
				case ConnectionConstants.ERROR:
					connection.LOGGER.debug("ERROR");
					String error = stream.ReceiveString(encoding);
					/*
					 * if the given protocol version is not supported by the backend then it sends the error
					 * "Unsupported frontend protocol x.x". In that case the current state is repeated with
					 * the previous protocol version, until there are no older versions left. Any other
					 * error is thrown.
					 */
					if(error.startsWith("Unsupported frontend protocol"))
					{
						if(protocol.getPrevious() == null)
						{
							throw new PSQLException(error,PSQLState.UNKNOWN_STATE);
						}
						else
						{
							protocol = protocol.getPrevious();
							// Together with the loop's i++, this repeats the same state and
							// resends it with the older protocol. The loop ends once getPrevious
							// returns null.
							i--;
						}
					}
					else
					{
						PSQLException exception = new PSQLException("postgresql.con.misc", error,PSQLState.UNKNOWN_STATE);
						connection.LOGGER.fatal(exception);
						throw exception;
					}
					
					break;
				default:
					PSQLException exception = new PSQLException("postgresql.con.type",
							new Character(type), PSQLState.CONNECTION_REJECTED);
					connection.LOGGER.fatal(exception);
					throw exception;
			}

		}
		connection.LOGGER.debug("Postgres protocol version (Negotiated) : " + protocol);
		// The protocol recorded is the one the server finally accepted, which may be older than
		// PROTOCOL_LATEST.
		connection.setProtocol(protocol);
		connection.LOGGER.exit();
	}

	/**
	 * Authenticate the user against server
	 * 
	 * @param password , holds password of {@link DataSource#getPassword() dataSource.getPassword()}
	 * @throws SQLException , if any exception occurs in PostgreSQL server or driver
	 */
	@SuppressWarnings("resource")
	private void authenticate(String password) throws SQLException
	{
		connection.LOGGER.entry(new Param("password","****"));
		try
		{
			// variables to hold authentication type and crypt salt value.
			int authMethod = -1;
			// Crypt and MD5 requests both carry a two-byte salt, and the array is reused for each
			// request.
			byte salt[] = new byte[2];

			// The server may send several requests before OK. Each answered request leaves
			// authMethod set to its own code, so the loop keeps reading.
			while (authMethod != ConnectionConstants.AUTH_REQ_OK)
			{
				// authentication reply char
				char type = (char)stream.ReceiveChar();
				PSQLException exception = null;

				// process the reply message
				switch (type)
				{
						// Authentication Request
					case ConnectionConstants.AUTHENTICATION_REQUEST:
						connection.LOGGER.debug("AUTHENTICATION_REQUEST");
						// authentication method
						authMethod = stream.ReceiveIntegerR(4);
						switch (authMethod)
						{
								// authentication done
							case ConnectionConstants.AUTH_REQ_OK:
								connection.LOGGER.debug("OK");
								break;

								// Kerberos 4 is not supported
							case ConnectionConstants.AUTH_REQ_KRB4:
								connection.LOGGER.debug("KRB4");
								exception = new PSQLException("postgresql.con.kerb4",
										PSQLState.CONNECTION_REJECTED);
								connection.LOGGER.fatal(exception);
								throw exception;

								// Kerberos 5 is not supported
							case ConnectionConstants.AUTH_REQ_KRB5:
								connection.LOGGER.debug("KRB5");
								exception = new PSQLException("postgresql.con.kerb5",
										PSQLState.CONNECTION_REJECTED);
								connection.LOGGER.fatal(exception);
								throw exception;

								// clear text password
							case ConnectionConstants.AUTH_REQ_CLEARTEXT_PASSWORD:
								connection.LOGGER.debug("CLEARTEXT");
								// The length counts itself (4), the password and the terminating
								// zero byte: "abc" gives 4 + 3 + 1 = 8. The password must not be
								// null here or in the crypt and MD5 branches.
								stream.SendInteger(password.length() + 1 + 4, 4);
								stream.Send(password.getBytes());
								stream.SendInteger(0, 1);
								stream.flush();
								break;

								// crypt password
							case ConnectionConstants.AUTH_REQ_CRYPT_PASSWORD:
								connection.LOGGER.debug("CRYPT");
								salt[0] = (byte)stream.ReceiveChar();
								salt[1] = (byte)stream.ReceiveChar();

								// Calculate crypt
								String cryptSalt = new String(salt, 0, 2);
								connection.LOGGER.debug("Salt: " + cryptSalt);
								cryptSalt = UnixCrypt.crypt(cryptSalt, password);

								// send the calculated crypt value and flush
								stream.SendInteger(cryptSalt.length() + 4 + 1, 4);
								stream.Send(cryptSalt.getBytes());
								stream.SendInteger(0, 1);
								stream.flush();
								break;

								// Unrecognized authentication
							default:
								exception = new PSQLException("postgresql.con.auth", new Integer(
										authMethod), PSQLState.CONNECTION_REJECTED);
								connection.LOGGER.fatal(exception);
								throw exception;
								// md5 password
							case ConnectionConstants.AUTH_REQ_MD5_PASSWORD:
								// Case order does not affect matching, so this label still catches
								// the MD5 code even though it follows default.
								connection.LOGGER.debug("MD5");

								salt[0] = (byte)stream.ReceiveChar();
								salt[1] = (byte)stream.ReceiveChar();

								// Calc the md5 hash
								String md5salt = new String(salt, 0, 2);
								connection.LOGGER.debug("Salt: " + md5salt);
								md5salt = MD5encrypt.md5encryption(md5salt, password);

								// send the md5 hash and flush
								stream.SendInteger(md5salt.length() + 4 + 1, 4);
								stream.Send(md5salt.getBytes());
								stream.SendInteger(0, 1);
								stream.flush();
								break;
								
						}

						break;
					// Error
					case ConnectionConstants.ERROR:
						connection.LOGGER.debug("ERROR");
						String err = stream.ReceiveString(encoding);
						exception = new PSQLException("postgresql.con.misc", err,PSQLState.CONNECTION_REJECTED);
						connection.LOGGER.fatal(exception);
						throw exception;

						// Invalid response
					default:
						exception = new PSQLException("postgresql.con.type",
								new Character(type), PSQLState.CONNECTION_REJECTED);
						connection.LOGGER.fatal(exception);
						throw exception;
				}
			}

		}
		catch (IOException e)
		{
			// IO failures during authentication are reported as connection rejected, not as
			// unknown state.
			PSQLException exception = new PSQLException(e.getMessage(),
					PSQLState.CONNECTION_REJECTED);
			connection.LOGGER.fatal(exception);
			throw exception;
		}
		connection.LOGGER.exit();
	}

	/**
	 * This method is used to initiate the process of reading the connection parameters once the
	 * authentication is successful. Connection parameters like pid and cancellation key are read
	 * until the server reports it is ready.
	 * 
	 * @throws SQLException error due to backend
	 */
	private void readyForQuery() throws SQLException
	{
		connection.LOGGER.entry();

		// loop control variables
		boolean ready = false;
		while (!ready)
		{
			// Every message here starts with a type byte and two 4-byte integers, all read before
			// dispatch, so each case begins at its payload.
			int type = stream.ReceiveChar();
			// message length and message type are read and not used
			stream.ReceiveIntegerR(4);
			stream.ReceiveIntegerR(4);
			switch (type)
			{
					// Read key data for cancellation, these keys will be used while sending cancel request
					// to server
				case ConnectionConstants.BACKEND_KEY_DATA:
					connection.LOGGER.debug("KEY");
					connection.pid = stream.ReceiveIntegerR(4);
					connection.ckey = stream.ReceiveIntegerR(4);
					connection.LOGGER.debug("Pid : "+ connection.pid+" Cancelation key: "+connection.ckey);
					break;

					// notice, kept as a warning
				case ConnectionConstants.NOTICE:
					// notice
					String msg = stream.ReceiveString(encoding);
					connection.LOGGER.debug("NOTICE");
					connection.addWarning(msg);
					break;

					// server is ready for queries
				case ConnectionConstants.READY_FOR_QUERY:
					connection.LOGGER.debug("READY");
					ready = true;
					break;

					// error reported by the server
				case ConnectionConstants.ERROR:
					connection.LOGGER.debug("ERROR");
					// error message
					String errorMsg = stream.ReceiveString(encoding);
					PSQLException exception = new PSQLException(errorMsg,PSQLState.UNKNOWN_STATE);
					connection.LOGGER.fatal(exception);
					throw exception;

					// Invalid response
				default:
					// Any other message type at this point ends the connection attempt.
					exception = new PSQLException("postgresql.con.setup",PSQLState.CONNECTION_UNABLE_TO_CONNECT);
					connection.LOGGER.fatal(exception);
					throw exception;
			}
		}
		connection.LOGGER.exit();
	}

	/**
	 * This method creates an SSL socket over the current socket
	 * 
	 * @return SSL socket over the client and server connection
	 * @throws PSQLException if an exception occurs.
	 */
	private SSLSocket createSSLSocket() throws SQLException
	{
		// Instance of SSL context
		SSLContext sslContext = null;

		// Create SSL context object
		try
		{
			sslContext = SSLContext.getInstance("SSL");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}

		// Trust and Key manager objects
		KeyManager keyManager[] = null;

		// trust managers for the configured CA certificate, if any
		TrustManager[] trustManagers = getTrustManagers(generateCertificate(connection.getDataSource().getCaCertificate()));

		// secure random
		SecureRandom random = new SecureRandom();

		// SSL socket data
		SSLSocket sslSocket = null;
		try
		{
			// init the SSL context created
			sslContext.init(keyManager, trustManagers, random);
			// No key managers are given, so the client presents no certificate. Passing false as
			// autoClose keeps the plain socket open when the TLS socket closes. Host and port give
			// the name the certificate is checked against.
			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

			// Create SSL socket over the normal socket
			sslSocket = (SSLSocket)sslSocketFactory.createSocket(stream.getSocket(), connection.getDataSource().getHost(), connection.getDataSource().getPort(), false);
			
			// set support SSL protocols to TLS 1.3 and 1.2
			sslSocket.setEnabledProtocols(new String[] { "TLSv1.3", "TLSv1.2" });

			// the server's certificate must name the host connected to
			SSLParameters parameters = sslSocket.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(parameters);
		}
		catch (IOException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}
		catch (KeyManagementException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}
		return sslSocket;
	}

	/**
	 * This method is used to send all the Integer values to server
	 * 
	 * @param id , state id
	 * @param value , holds values to send
	 * @param length , holds length of the value in bytes
	 * @throws PSQLException , if an exception occurs.
	 */
	private void sendIntegerData(int id, int value, int length) throws SQLException
	{

		try
		{
			// The length counts itself (4), the 2-byte id and the value: a 2-byte value gives 8, a
			// 4-byte value gives 10.
			stream.SendInteger(6 + length, 4);// message length
			stream.SendInteger(id, OPCODELEN); // term id or state
			stream.SendInteger(value, length);
		}
		catch (IOException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}

	}

	/**
	 * This method is used to send all the String values to server
	 * 
	 * @param id , state id
	 * @param value , holds values to send
	 * @throws PSQLException , if an exception occurs.
	 */
	private void sendStringData(int id, String value) throws SQLException
	{
		byte b[] = encoding.encode(value);
		int length = b.length;
		try
		{
			// Strings are sent without a terminator, so the length field alone bounds them: three
			// encoded bytes give 6 + 3 = 9.
			stream.SendInteger(6 + length, 4);// message length
			stream.SendInteger(id, OPCODELEN); // term id or state
			stream.Send(b, length);
		}
		catch (IOException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}

	}

	/**
	 * This method is used to send Opcode eiether done or SSL magic to server
	 * 
	 * @param id , state opcode
	 * @throws PSQLException , if an exception occurs.
	 */
	private void sendOpcode(int id) throws SQLException
	{

		// An opcode message has no payload, so its length is always 6.
		try
		{
			// send opcode
			stream.SendInteger(6, 4);// message length
			stream.SendInteger(id, OPCODELEN); // term id or state

		}
		catch (IOException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}

	}

	/**
	 * This method is used to send protocol version to server
	 * 
	 * @param id , state opcode
	 * @param pgProtocol , protocol version to send
	 * @throws PSQLException , if an exception occurs.
	 */
	private void sendPgProtocol(int id, PgProtocol pgProtocol) throws SQLException
	{
		// The length is 6 + 2 + 2 = 10: the length field, the id, then the 2-byte major and minor
		// numbers.
		try
		{
			// send protocol info
			stream.SendInteger(6 + MAJORPROTOLEN + MINORPROTOLEN, 4);// message length
			stream.SendInteger(id, OPCODELEN); // term id or state
			stream.SendInteger(pgProtocol.getMajorProtocol(), MAJORPROTOLEN); /* major */
			stream.SendInteger(pgProtocol.getMinorProtocol(), MINORPROTOLEN); /* minor */

		}
		catch (IOException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}

	}

	/**
	 * Get trust managers to use; null selects the platform's default trust managers
	 * 
	 * @param caCert as Certificate object.
	 */
	private TrustManager[] getTrustManagers(Certificate caCert)
	{
		TrustManager[] trustManagers = null;
		if (caCert != null)
		{
			KeyStore ks;
			try
			{
				// The keystore holds only the configured CA, so the resulting trust managers
				// accept only chains to that CA, not the platform defaults. The alias is just a
				// label.
				ks = KeyStore.getInstance(KeyStore.getDefaultType());
				ks.load(null, "cytevio".toCharArray());
				ks.setCertificateEntry("NZ", caCert);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(ks);
				trustManagers = tmf.getTrustManagers();
			}
			catch (KeyStoreException e) {}
			catch (NoSuchAlgorithmException e) {}
			catch (CertificateException e) {}
			catch (IOException e) {}
		}
		return trustManagers;
	}

	/**
	 * Load an X.509 certificate from the given file
	 * 
	 * @param certificateString, path of the certificate file.
	 */
	private Certificate generateCertificate(String certificateString) throws SQLException
	{
		// A null or blank path yields null, which leaves the platform default trust managers in
		// use.
		if (certificateString == null || certificateString.trim().length() == 0)
			return null;

		Certificate certificate;
		try
		{
			FileInputStream inStream = new FileInputStream(certificateString);
			// Only the first certificate in the file is read.
			certificate = CertificateFactory.getInstance("X.509").generateCertificate(inStream);
		}
		catch (FileNotFoundException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}
		catch (CertificateException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}
		return certificate;
	}
}
