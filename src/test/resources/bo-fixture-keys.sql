-- Test fixture: keys that differ by level (pkg pid > box bid > itm iid) and number keys (num nid > nsub pno).
INSERT INTO bo_def (id, code, name, version, data_format, bo_type, status, is_create_table, pk, is_main, create_time) VALUES
('tst_d_pkg', 'tst_pkg', 'Package', 1, 'json', 'OBJECT', 'ACTIVED', 'Y', 'pid', 'Y', now()),
('tst_d_box', 'tst_box', 'Box', 1, 'json', 'OBJECT', 'ACTIVED', 'Y', 'bid', 'N', now()),
('tst_d_itm', 'tst_itm', 'Box item', 1, 'json', 'OBJECT', 'ACTIVED', 'Y', 'iid', 'N', now()),
('tst_d_num', 'tst_num', 'Numbered', 1, 'json', 'OBJECT', 'ACTIVED', 'Y', 'nid', 'Y', now()),
('tst_d_nsub', 'tst_nsub', 'Numbered line', 1, 'json', 'OBJECT', 'ACTIVED', 'Y', 'sid', 'N', now());

INSERT INTO bo_attr (id, def_id, code, name, data_type, format, is_null, attr_length, precision, sn) VALUES
('tst_a_p1', 'tst_d_pkg', 'pid', 'ID', 'varchar', NULL, 'N', 64, 0, 1),
('tst_a_p2', 'tst_d_pkg', 'label', 'Label', 'varchar', NULL, 'Y', 64, 0, 2),
('tst_a_b1', 'tst_d_box', 'bid', 'ID', 'varchar', NULL, 'N', 64, 0, 1),
('tst_a_b2', 'tst_d_box', 'pkgRef', 'Package', 'varchar', NULL, 'Y', 64, 0, 2),
('tst_a_t1', 'tst_d_itm', 'iid', 'ID', 'varchar', NULL, 'N', 64, 0, 1),
('tst_a_t2', 'tst_d_itm', 'boxRef', 'Box', 'varchar', NULL, 'Y', 64, 0, 2),
('tst_a_u1', 'tst_d_num', 'nid', 'ID', 'number', NULL, 'N', 10, 0, 1),
('tst_a_s1', 'tst_d_nsub', 'sid', 'ID', 'varchar', NULL, 'N', 64, 0, 1),
('tst_a_s2', 'tst_d_nsub', 'pno', 'Numbered', 'number', NULL, 'Y', 10, 0, 2);

INSERT INTO bo_attr_column (id, def_id, attr_code, field_name) VALUES
('tst_c_p1', 'tst_d_pkg', 'pid', 'PID_'),
('tst_c_p2', 'tst_d_pkg', 'label', 'LABEL_'),
('tst_c_b1', 'tst_d_box', 'bid', 'BID_'),
('tst_c_b2', 'tst_d_box', 'pkgRef', 'PKG_REF_'),
('tst_c_t1', 'tst_d_itm', 'iid', 'IID_'),
('tst_c_t2', 'tst_d_itm', 'boxRef', 'BOX_REF_'),
('tst_c_u1', 'tst_d_num', 'nid', 'NUM_ID_'),
('tst_c_s1', 'tst_d_nsub', 'sid', 'SID_'),
('tst_c_s2', 'tst_d_nsub', 'pno', 'PNO_');

INSERT INTO bo_def_rel (id, parent_id, sub_id, fk, from_attr, relation, path) VALUES
('tst_r_box', 'tst_d_pkg', 'tst_d_box', 'pkgRef', 'pid', 'one2many', 'tst_d_pkg.tst_d_box'),
('tst_r_itm', 'tst_d_box', 'tst_d_itm', 'boxRef', 'bid', 'one2many', 'tst_d_pkg.tst_d_box.tst_d_itm'),
('tst_r_nsub', 'tst_d_num', 'tst_d_nsub', 'pno', 'nid', 'one2many', 'tst_d_num.tst_d_nsub');
