-- Stand-in sample data for the host program's source database of schema S1 (load after schema.sql).
INSERT INTO IJC_SCHEMA (SCHEMA_ID, ITEM_ID, ITEM_INDEX, GENERIC_TYPE, IMPL_TYPE, PARENT_ID, ITEM_VALUE, DESCRIPTION) VALUES
    ('S1', 'S1', 0, 'SCHEMA', 'DefaultSchema', NULL, '<schema id="S1" name="demo" />', 'Demo schema'),
    ('S1', 'VERSION', 0, 'Database', 'Version', NULL, '6.1', NULL),
    ('S1', 'E1', 1, 'ENTITY', 'StructureEntity', 'S1', '<entity name="Compounds" />', 'Structures'),
    ('S1', 'F1', 1, 'FIELD', 'TextField', 'E1', '<field name="Name" />', NULL),
    ('S1', 'F2', 2, 'FIELD', 'IntegerField', 'E1', '<field name="Weight" />', NULL),
    ('S1', 'E2', 2, 'ENTITY', 'StandardEntity', 'S1', '<entity name="Assays" />', NULL),
    ('S1', 'F3', 1, 'FIELD', 'TextField', 'E2', '<field name="Result" />', NULL),
    ('S1', 'R1', 1, 'RELATIONSHIP', 'OneToMany', 'S1', '<relationship from="E1" to="E2" />', NULL),
    ('S1', 'DT1', 1, 'DATATREE', 'DataTree', 'S1', '<datatree root="E1" />', NULL);
INSERT INTO IJC_SCHEMA_AUTHORITIES (SCHEMA_ID, ITEM_ID, AUTHORITY, PROPERTY) VALUES
    ('S1', 'E1', 'ROLE_USER', 'read'),
    ('S1', 'E2', 'ROLE_ADMIN', 'write');
INSERT INTO IJC_VIEWS (SCHEMA_ID, DATATREE_ID, USERNAME, VIEW_ID, VIEW_NAME, VIEW_INDEX, IMPL_TYPE, VIEW_CONFIG, VIEW_DESCRIPTION, SHARING) VALUES
    ('S1', 'DT1', 'admin', 'V1', 'Grid', 1, 'GridView', '<grid columns="F1,F2" />', 'All compounds', 0),
    ('S1', 'DT1', 'admin', 'V2', 'Form', 2, 'FormView', '<form />', NULL, 1),
    ('S1', 'DT1', 'tom', 'V3', 'Tom''s form', 3, 'FormView', '<form />', NULL, 0);
INSERT INTO IJC_CUSTOM_ITEMS (ID, SCHEMA_ID, ITEM_ID, USERNAME, NAME, DESCRIPTION, TYPE, GENERIC_TYPE, CREATED_BY, LAST_CHANGED_BY, CREATED_ON, LAST_CHANGED_ON, SHARING, DATA) VALUES
    ('C1', 'S1', 'DT1', 'admin', 'Heavy', 'Weight over 500', 'QUERY', 'VIEW', 'admin', 'admin', '2026-01-05 10:00:00', '2026-02-01 09:30:00', 1, 'F2 > 500'),
    ('C2', 'S1', 'S1', 'tom', 'Export', NULL, 'GROOVY', 'SCRIPT', 'tom', 'tom', '2026-01-06 11:00:00', '2026-01-06 11:00:00', 0, 'println 1'),
    ('C3', 'S1', 'DT1', 'admin', 'Named', NULL, 'QUERY', 'VIEW', 'admin', 'admin', '2026-01-07 12:00:00', '2026-03-01 08:00:00', 1, 'F1 IS NOT NULL');
INSERT INTO IJC_CUSTOM_ITEMS_SHARING (SCHEMA_ID, CUSTOM_ITEM_ID, AUTHORITY, PRIV) VALUES
    ('S1', 'C1', 'ROLE_ADMIN', 'read'),
    ('S1', 'C1', 'ROLE_USER', 'read'),
    ('S1', 'C3', 'ROLE_USER', 'write');
INSERT INTO IJC_USER (USERNAME, SCHEMA_ID, LOGIN_COUNT, HEARTBEAT, LOGIN_TIME) VALUES
    ('admin', 'S1', 3, NULL, NULL);
INSERT INTO IJC_AUTHORITIES (AUTHORITY, DESCRIPTION, RANK) VALUES
    ('ROLE_ADMIN', 'Administrators', 1),
    ('ROLE_USER', 'Users', 2)
