/*
 * Gives each mixing class a log4j logger named after its runtime class.
 */
package net.obranor.log

import org.apache.log4j.Logger

trait Loggable {
  protected lazy val log: Logger = Logger.getLogger(getClass)

  def info(message: String): Unit = log.info(message)
}
