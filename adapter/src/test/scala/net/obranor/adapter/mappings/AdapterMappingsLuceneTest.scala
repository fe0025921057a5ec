/*
 * Checks AdapterMappingsLucene end to end: before each test the index is pointed at a fresh
 * temporary directory, then tests build it from a classpath CSV, check the search results and
 * build it again.
 */
package net.obranor.adapter.mappings

import java.nio.file.{Files, Paths}

import org.junit.Assert.{assertEquals, assertFalse, assertThrows}
import org.junit.{Before, Test}

class AdapterMappingsLuceneTest {
  /**
   * Triple quotes keep each backslash literal, so this is the concept text exactly as written.
   */
  private val drugs = """\\S\Drugs, other\"""

  /**
   * Runs before each test, so no test sees an index left by another.
   */
  @Before def scratchIndex(): Unit =
    AdapterMappingsLucene.indexDirName = Files.createTempDirectory("index").toString

  @Test def createIndexCountsTheRowsAndSearchFindsTheLocalsOfEachConcept(): Unit = {
    assertEquals(4, AdapterMappingsLucene.createIndex("testMappings.csv"))
    assertEquals(Set("L1", "L,2"), AdapterMappingsLucene.search(drugs))
    assertEquals(Set.empty, AdapterMappingsLucene.search("""\\S\Unknown\"""))
    // The concept repeated in the query collapses to one map key.
    assertEquals(Map(drugs -> Set("L1", "L,2"), """\\S\Dx\""" -> Set("L3")),
      AdapterMappingsLucene.search(Seq(drugs, """\\S\Dx\""", drugs)))
    // searches leave no index file mapped, and the index can be built again in the same process
    assertFalse(new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains(AdapterMappingsLucene.indexDirName))
    assertEquals(4, AdapterMappingsLucene.createIndex("testMappings.csv"))
  }

  @Test def aSourceNotOnTheClasspathIsInvalid(): Unit = {
    val thrown = assertThrows(classOf[RuntimeException], () => AdapterMappingsLucene.createIndex("nowhere.csv"))
    assertEquals("invalid source path", thrown.getMessage)
    // A failed build must not block the next successful one.
    assertEquals(4, AdapterMappingsLucene.createIndex("testMappings.csv"))
  }
}
