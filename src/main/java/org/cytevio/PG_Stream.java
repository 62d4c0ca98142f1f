package org.cytevio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.SQLException;

import org.cytevio.core.Encoding;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

/**
 * The socket to the server and its buffered streams. Integers go over the wire big-endian.
 * After the SSL handshake refreshStreams switches the streams to the SSL socket; the plain socket
 * below it is kept so that close shuts both.
 */
public class PG_Stream
{
	private Socket plain;
	private Socket connection;
	private InputStream pg_input;
	private OutputStream pg_output;

	public PG_Stream(String host, int port) throws IOException
	{
		plain = new Socket(host, port);
		// Nagle's algorithm is off, so small messages such as a single-byte request go out without
		// waiting for an acknowledgement.
		plain.setTcpNoDelay(true);
		refreshStreams(plain);
	}

	public Socket getSocket()
	{
		return connection;
	}

	public void refreshStreams(Socket socket) throws IOException
	{
		connection = socket;
		// Both streams are built anew, and bytes buffered on the old ones are dropped. Switch
		// sockets only when no message is half sent or half read.
		pg_input = new BufferedInputStream(socket.getInputStream(), 8192);
		pg_output = new BufferedOutputStream(socket.getOutputStream(), 8192);
	}

	public void SendChar(int c) throws IOException
	{
		pg_output.write(c);
	}

	/**
	 * Sends the low siz bytes of val, most significant first.
	 */
	public void SendInteger(int val, int siz) throws IOException
	{
		byte[] buf = new byte[siz];
		// Example: SendInteger(16, 4) writes 00 00 00 10. Bits above the low siz bytes are
		// dropped.
		for (int i = siz - 1; i >= 0; i--)
		{
			buf[i] = (byte)(val & 0xff);
			val >>= 8;
		}
		pg_output.write(buf);
	}

	public void Send(byte[] buf) throws IOException
	{
		pg_output.write(buf);
	}

	public void Send(byte[] buf, int siz) throws IOException
	{
		pg_output.write(buf, 0, siz);
	}

	public int ReceiveChar() throws SQLException
	{
		try
		{
			// -1 means the server closed the socket; ioError turns it into CONNECTION_FAILURE.
			int c = pg_input.read();
			if (c < 0)
				throw new EOFException();
			return c;
		}
		catch (IOException e)
		{
			throw ioError(e);
		}
	}

	/**
	 * Reads siz bytes, most significant first; no sign extension for siz below 4.
	 */
	public int ReceiveIntegerR(int siz) throws SQLException
	{
		byte[] b = Receive(siz);
		int n = 0;
		for (int i = 0; i < siz; i++)
			n = (n << 8) | (b[i] & 0xff);
		return n;
	}

	/**
	 * Reads up to a 0 byte and decodes what came before it.
	 */
	public String ReceiveString(Encoding encoding) throws SQLException
	{
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		int c;
		// The terminating 0 is consumed and not decoded. If the stream ends before it, ReceiveChar
		// throws.
		while ((c = ReceiveChar()) != 0)
			buf.write(c);
		return encoding.decode(buf.toByteArray());
	}

	public byte[] Receive(int siz) throws SQLException
	{
		byte[] buf = new byte[siz];
		try
		{
			int off = 0;
			while (off < siz)
			{
				// read may return fewer bytes than asked, so loop until all siz are in.
				int n = pg_input.read(buf, off, siz - off);
				if (n < 0)
					throw new EOFException();
				off += n;
			}
		}
		catch (IOException e)
		{
			throw ioError(e);
		}
		return buf;
	}

	public void flush() throws SQLException
	{
		try
		{
			pg_output.flush();
		}
		catch (IOException e)
		{
			throw ioError(e);
		}
	}

	public void close() throws IOException
	{
		try
		{
			connection.close();
		}
		finally
		{
			// After SSL, connection is the socket layered over plain. Both are closed, plain even
			// when closing the first throws.
			if (plain != connection)
				plain.close();
		}
	}

	private PSQLException ioError(IOException e)
	{
		if (e instanceof EOFException)
			return new PSQLException("cytevio.stream.eof", PSQLState.CONNECTION_FAILURE);
		return new PSQLException("postgresql.con.ioerror", e, PSQLState.COMMUNICATION_ERROR);
	}
}
