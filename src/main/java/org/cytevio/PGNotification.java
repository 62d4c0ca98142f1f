package org.cytevio;

/**
 * An asynchronous notification received from the server.
 */
public interface PGNotification
{
  /***
   * Returns name of this notification
   * @return The name of the notification.
   */
  public String getName();

  /***
   * Returns the process id of the backend process making this notification
   * @return The process id of the backend process making this notification.
   */
  public int getPID();
}
