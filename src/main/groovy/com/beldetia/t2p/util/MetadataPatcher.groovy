/*
 * Compares one schema's metadata in a source database against a target database and builds the SQL
 * actions that make the target match, then runs them on the target. generateActions reads schema
 * items and schema authorities, views and custom items from both sides, postprocesses each side,
 * and appends actions from separate generators in a fixed order. When a datatree id is set, one
 * shared filter is added to all three filter lists before anything is loaded. execute simply
 * chains generation and application.
 */
package com.beldetia.t2p.util

import com.beldetia.etl.common.db.SqlAction
import com.beldetia.t2p.IjcMetadataHandler
import com.beldetia.t2p.SchemaAuthorityLoader
import com.beldetia.t2p.custom.CustomActionGenerator
import com.beldetia.t2p.custom.CustomItemsLoader
import com.beldetia.t2p.custom.SharingActionGenerator
import com.beldetia.t2p.views.ViewActionGenerator
import com.beldetia.t2p.views.ViewItemsLoader
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Compares content in source schema with target and generates actions to match target metadata with source.
 */
@EqualsAndHashCode
@ToString
class MetadataPatcher extends MetadataPatcherSupport {
	
	/**
	 * Provide if target schema id differs from source.
	 */
	String destinationSchemaId
	
	private static final Logger log = Logger.getLogger("com.beldetia.t2p.util.MetadataPatcher")
	boolean doDeletes = true
	
	/**
	 * Both arguments are optional; a null destination id makes every target lookup fall back to
	 * schemaId.
	 */
	MetadataPatcher(String destinationSchemaId = null, boolean doDeletes = true){
		this.destinationSchemaId = destinationSchemaId
		this.doDeletes = doDeletes
	}

	public void execute(){
		List actions = generateActions()
		applyActions(actions)
	}

	public void applyActions(List<SqlAction> actions) {
		// Actions run in list order inside a single withTransaction block on the target
		// connection.
		targetDb.db.withTransaction {
			
			actions.each { a ->
				log.info("Executing action $a")
				// An integrity violation never stops the loop: it is logged only when a datatree
				// is set and the message matches the custom-items foreign-key text, and ignored
				// otherwise.
				try{
					a.executor(targetDb.db)
				} catch (java.sql.SQLIntegrityConstraintViolationException e){
					//don't obsess about items not belonging to the datatree
					if (datatreeId && e.message?.startsWith("INSERT on table 'IJC_CUSTOM_ITEMS' caused a violation of foreign key constraint")){
						log.info("This item does not belong to given datatree - constraint violation exception caused by $a")
					}
				} catch (Exception e){
					// Any other failure is printed and rethrown, so the remaining actions are not
					// executed.
					e.printStackTrace()
					throw e
				}
			}
		}
		if (log.isLoggable(Level.INFO)) {
			log.info ("Performed ${actions.size()} actions")
		}
	}

	public List<SqlAction> generateActions(){
		// Groovy asserts fail on null or empty values, so all three must be configured beforehand.
		assert schemaId
		assert sourceDb
		assert targetDb
		
		if (datatreeId) {
			DatatreeIdFilter dataIdFilter = new DatatreeIdFilter(datatreeId)
			metadataItemsFilters << dataIdFilter
			customItemsFilters << dataIdFilter
			viewItemFilters << dataIdFilter
		}
		
		IjcMetadataHandler srcIjcHandler = IjcMetadataHandler.create(sourceDb)
		IjcMetadataHandler tgtIjcHandler = IjcMetadataHandler.create(targetDb)
		
		log.info("Reading metadata")
		
		def srcSchema = srcIjcHandler.buildSchemaItems(schemaId, datatreeId)
		// For example, with destinationSchemaId null the target is read under the same schemaId as
		// the source.
		def tgtSchema = tgtIjcHandler.buildSchemaItems(destinationSchemaId ?: schemaId, datatreeId)
		
		def srcSal = new SchemaAuthorityLoader(sql: sourceDb.db)
		srcSal.visit(srcSchema)
		 
		if (log.isLoggable(Level.INFO)) {
			log.info("Loaded ${srcSal.loadedSchemaAuthorities.size()} source schema authorities.")
		}
		
		def tgtSal = new SchemaAuthorityLoader(sql: targetDb.db)
		tgtSal.visit(tgtSchema)
		
		if (log.isLoggable(Level.INFO)) {
			log.info("Loaded ${tgtSal.loadedSchemaAuthorities.size()} target schema authorities.")
		}

		postprocessSchema(srcSchema)
		postprocessSchema(tgtSchema)
		
		feedback("Generating metadata migration actions")
		// The visitor walks the source tree against tgtSchema; this patcher is passed as its
		// filter.
		def visitor = new MetadataPatcherActionGenerator()
		visitor.compareTo = tgtSchema
		visitor.filter = this
		visitor.doDeletes = doDeletes
		
		// Called before the source visit, with the target schema.
		syncUsersAndAuthorities(visitor, tgtSchema)
		visitor.visit(srcSchema)
		
		SchemaAuthoritiesActionGenerator saag = new SchemaAuthoritiesActionGenerator(
			srcSal.loadedSchemaAuthorities,
			tgtSal.loadedSchemaAuthorities
		)

		// The order of these addAll calls is the order applyActions executes them.
		def actions = []
		actions.addAll(visitor.actions)
		actions.addAll(saag.generateActions())
		
		def srcViews = new ViewItemsLoader(sourceDb.db, this).getItems(schemaId, users)
		def tgtViews = new ViewItemsLoader(targetDb.db, this).getItems(destinationSchemaId ?: schemaId, users)
	
		
		postprocessViews(srcViews)
		
		postprocessViews(tgtViews)
		
		ViewActionGenerator vag = new ViewActionGenerator(
			srcViews,
			tgtViews
		)
		
		actions.addAll(vag.generateActions())
		
		def srcItems = new CustomItemsLoader(sourceDb.db, this).getItems(schemaId, users)
		def tgtItems = new CustomItemsLoader(targetDb.db, this).getItems(destinationSchemaId ?: schemaId, users)
		
		postprocessCustomItems(srcItems)
		
		postprocessCustomItems(tgtItems)
		
		CustomActionGenerator cag = new CustomActionGenerator(
			srcItems,
			tgtItems
		)
		
		actions.addAll(cag.generateActions())
		
		// Sharing options from every item are flattened into sets, so duplicates collapse; the
		// source item map is passed alongside.
		SharingActionGenerator sag = new SharingActionGenerator(
			new HashSet(srcItems.values()*.sharingOptions.flatten()),
			new HashSet(tgtItems.values()*.sharingOptions.flatten()),
			srcItems
		)
		
		actions.addAll(sag.generateActions())
		
		return actions
	}
}
