/*
 * Builds and queries an on-disk Lucene index that maps each shrine concept to local concepts.
 * createIndex wipes the directory named by indexDirName, streams pairs from a classpath CSV
 * resource through indexPairs, and stores each pair as one document with two exact-match fields.
 * search opens that same directory on every call and collects the local concepts stored beside a
 * given shrine concept; the Seq overload repeats this per key. createIndex must have built the
 * index before search can open it.
 */
package net.obranor.adapter.mappings

import java.io.InputStreamReader
import java.net.URL

import net.obranor.config.ConfigSource
import net.obranor.log.Loggable
import org.apache.lucene.analysis.standard.StandardAnalyzer
import org.apache.lucene.document.{Field, StringField, Document}
import org.apache.lucene.index.IndexWriterConfig.OpenMode
import org.apache.lucene.index.{Term, IndexReader, DirectoryReader, IndexWriterConfig, IndexWriter}
import org.apache.lucene.search._
import org.apache.lucene.store._

/**
 * Adapter Mapping using Lucene indexing.
 */
object AdapterMappingsLucene extends Loggable {

  /**
   * Read from configuration when the object loads; createIndex and search reread this var on each
   * call, so reassigning it redirects later builds and lookups.
   */
  var indexDirName = ConfigSource.config.getString("shrine.adapter.indexDirName")

  def apply(source: String) = new AdapterMappingsLucene(source)

  /**
   * None when the class loader finds no resource at that path.
   */
  def sourceToUrl(source: String): Option[URL] = Option(getClass.getClassLoader.getResource(source))

  /**
   * Populates the Lucene index of existing mappings
   *
   * @return The number of mappings read/inserted
   */
  def createIndex(source: String) : Int = {

    val indexDir = new java.io.File(indexDirName)
    val directory: Directory = FSDirectory.open(indexDir.toPath)

    //set writer config
    val indexWriterConfig: IndexWriterConfig = new IndexWriterConfig(new StandardAnalyzer())
    // CREATE replaces any existing index instead of appending to it.
    indexWriterConfig.setOpenMode(OpenMode.CREATE)

    indexWriterConfig.setRAMBufferSizeMB(1024.0)

    //create writer
    val writer: IndexWriter = new IndexWriter(directory, indexWriterConfig)
    try {
      // This wipe is committed before the source is resolved, so a missing resource leaves the
      // index empty.
      writer.deleteAll() //will deletes all existing lucene index files at the directory where the lucene index files are created
      writer.commit()

      //get the csv data
      val url = sourceToUrl(source) getOrElse {
        throw new RuntimeException("invalid source path")
      }

      val csvReader = new InputStreamReader(url.openStream())
      val csvIterator = new LazyCsvIterator(csvReader)

      val start = System.currentTimeMillis()
      val inserted: Int = try indexPairs(writer,csvIterator) finally csvReader.close()
      val elapsed = System.currentTimeMillis() - start
      info(s"ADAPTER: time spent indexing: $elapsed ms")

      inserted
    } finally {
      writer.close()
      directory.close()
    }

  }

  private def indexPairs(writer: IndexWriter, mappings: Iterator[(String,String)]) : Int = {

    info("ADAPTER: Create adapter mapping index")
    var numDataRead = 0

    for (mapping <- mappings) {

      // make a new, empty document
      val document = new Document()

      //index the shrine concept -- we need to search by this field
      val shrineConcept = new StringField("shrineConcept",mapping._1,Field.Store.YES)
      // StringField is not tokenized, so the TermQuery in search matches only the whole, exact
      // value.
      val localConcept = new StringField("localConcept",mapping._2,Field.Store.YES)
      document.add(shrineConcept)
      document.add(localConcept)

      writer.addDocument(document)

      // Tested before the count grows, so commits fall on the 1st, 40001st, 80001st pair and so
      // on; with 40001 pairs that is two interim commits plus the final one, and 40001 is
      // returned.
      if (numDataRead % 40000 == 0) { //commit every 40000 concepts
        writer.commit()
        info(s"ADAPTER: ${mapping._1} -> ${mapping._2}")
        info(s"ADAPTER: Number of concepts mapped so far: = $numDataRead")

      }

      numDataRead = numDataRead + 1
    }

    //final commit
    writer.commit()
    info(s"ADAPTER: final commit: $numDataRead concepts mapped")

    numDataRead
  }

  def search(shrineConcept : String) : Set[String] = {

    val indexDir = new java.io.File(indexDirName)
    val directory: Directory = FSDirectory.open(indexDir.toPath)

    val reader: IndexReader = DirectoryReader.open(directory)
    try {
      val searcher: IndexSearcher = new IndexSearcher(reader)

      val start = System.currentTimeMillis()
      val q: Query = new TermQuery(new Term("shrineConcept",shrineConcept))

      info(s"ADAPTER: searching $shrineConcept")
      // At most 100000 matches come back for one concept; an unknown concept yields an empty set.
      val topDocs : TopDocs = searcher.search(q, 100000) //in Luke = Select * where shrineConcept =

      info(s"ADAPTER: ${topDocs.totalHits} for $shrineConcept:")

      val matchedConcepts =   topDocs.scoreDocs.map { scoreDoc: ScoreDoc =>
          searcher.doc(scoreDoc.doc).getField("localConcept").stringValue()

      }

      matchedConcepts foreach { m => info(s"ADAPTER: found match: $m") }

      val elapsed = System.currentTimeMillis() - start
      info(s"ADAPTER: Total time spent searching: $elapsed ms")

      // Duplicate local concepts collapse into one entry.
      matchedConcepts.toSet
    } finally {
      reader.close()
      directory.close()
    }

  }

  def search(shrineConcepts: Seq[String]) : Map[String, Set[String]] = {
     // Each key opens the index anew; repeated keys collapse into one map entry.
     shrineConcepts.map { shrineConcept =>
       shrineConcept -> search(shrineConcept)
     }.toMap
  }

}

class AdapterMappingsLucene(source: String) extends Loggable {

}
