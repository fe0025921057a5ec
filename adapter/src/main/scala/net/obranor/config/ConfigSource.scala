package net.obranor.config

import com.typesafe.config.{Config, ConfigFactory}

/**
 * reference.conf, then application.conf, then system properties.
 */
object ConfigSource {
  val config: Config = ConfigFactory.load()
}
