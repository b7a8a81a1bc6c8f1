-- Stand-in sample data for the host program's destination database of schema S1 (load after
-- schema.sql): an older copy of source-data.sql, so that each kind of action is needed.
INSERT INTO IJC_SCHEMA (SCHEMA_ID, ITEM_ID, ITEM_INDEX, GENERIC_TYPE, IMPL_TYPE, PARENT_ID, ITEM_VALUE, DESCRIPTION) VALUES
    ('S1', 'S1', 0, 'SCHEMA', 'DefaultSchema', NULL, '<schema id="S1" name="demo" />', 'Demo schema'),
    ('S1', 'VERSION', 0, 'Database', 'Version', NULL, '6.1', NULL),
    ('S1', 'E1', 1, 'ENTITY', 'StructureEntity', 'S1', '<entity name="Compounds" />', 'Structures'),
    ('S1', 'F1', 1, 'FIELD', 'TextField', 'E1', '<field name="Compound name" />', NULL),
    ('S1', 'F9', 3, 'FIELD', 'TextField', 'E1', '<field name="Obsolete" />', NULL),
    ('S1', 'E8', 3, 'ENTITY', 'StandardEntity', 'S1', '<entity name="Old" />', NULL),
    ('S1', 'F8', 1, 'FIELD', 'TextField', 'E8', '<field name="Old field" />', NULL),
    ('S1', 'DT1', 1, 'DATATREE', 'DataTree', 'S1', '<datatree root="E1" />', NULL);
INSERT INTO IJC_SCHEMA_AUTHORITIES (SCHEMA_ID, ITEM_ID, AUTHORITY, PROPERTY) VALUES
    ('S1', 'E1', 'ROLE_USER', 'read'),
    ('S1', 'E8', 'ROLE_USER', 'read');
INSERT INTO IJC_VIEWS (SCHEMA_ID, DATATREE_ID, USERNAME, VIEW_ID, VIEW_NAME, VIEW_INDEX, IMPL_TYPE, VIEW_CONFIG, VIEW_DESCRIPTION, SHARING) VALUES
    ('S1', 'DT1', 'admin', 'V1', 'Old grid', 1, 'GridView', '<grid columns="F1" />', 'All compounds', 0);
INSERT INTO IJC_CUSTOM_ITEMS (ID, SCHEMA_ID, ITEM_ID, USERNAME, NAME, DESCRIPTION, TYPE, GENERIC_TYPE, CREATED_BY, LAST_CHANGED_BY, CREATED_ON, LAST_CHANGED_ON, SHARING, DATA) VALUES
    ('C3', 'S1', 'DT1', 'admin', 'Named', NULL, 'QUERY', 'VIEW', 'admin', 'admin', '2026-01-07 12:00:00', '2026-01-07 12:00:00', 1, 'F1 IS NOT NULL');
INSERT INTO IJC_CUSTOM_ITEMS_SHARING (SCHEMA_ID, CUSTOM_ITEM_ID, AUTHORITY, PRIV) VALUES
    ('S1', 'C3', 'ROLE_USER', 'read'),
    ('S1', 'C3', 'ROLE_ADMIN', 'read');
INSERT INTO IJC_AUTHORITIES (AUTHORITY, DESCRIPTION, RANK) VALUES
    ('ROLE_ADMIN', 'Administrators', 1)
