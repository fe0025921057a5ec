package net.obranor.adapter.mappings

import java.nio.file.Files

import org.junit.Assert.{assertEquals, assertThrows}
import org.junit.{Before, Test}

class AdapterMappingsLuceneTest {
  private val drugs = """\\S\Drugs, other\"""

  @Before def scratchIndex(): Unit =
    AdapterMappingsLucene.indexDirName = Files.createTempDirectory("index").toString

  @Test def createIndexCountsTheRowsAndSearchFindsTheLocalsOfEachConcept(): Unit = {
    assertEquals(4, AdapterMappingsLucene.createIndex("testMappings.csv"))
    assertEquals(Set("L1", "L,2"), AdapterMappingsLucene.search(drugs))
    assertEquals(Set.empty, AdapterMappingsLucene.search("""\\S\Unknown\"""))
    assertEquals(Map(drugs -> Set("L1", "L,2"), """\\S\Dx\""" -> Set("L3")),
      AdapterMappingsLucene.search(Seq(drugs, """\\S\Dx\""", drugs)))
  }

  @Test def aSourceNotOnTheClasspathIsInvalid(): Unit = {
    val thrown = assertThrows(classOf[RuntimeException], () => AdapterMappingsLucene.createIndex("nowhere.csv"))
    assertEquals("invalid source path", thrown.getMessage)
  }
}
