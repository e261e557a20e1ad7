-- Test fixture: order (main) with a one-to-one address and one-to-many items. Ids/codes start with tst_.
INSERT INTO bo_def (id, code, name, version, data_format, bo_type, status, is_create_table, pk, is_main, create_time) VALUES
('tst_d_order', 'tst_order', 'Order', 1, 'json', 'OBJECT', 'ACTIVED', 'Y', 'id', 'Y', now()),
('tst_d_addr', 'tst_addr', 'Address', 1, 'json', 'OBJECT', 'ACTIVED', 'Y', 'id', 'N', now()),
('tst_d_item', 'tst_item', 'Item', 1, 'json', 'OBJECT', 'ACTIVED', 'Y', 'id', 'N', now());

INSERT INTO bo_attr (id, def_id, code, name, data_type, format, is_null, attr_length, precision, sn) VALUES
('tst_a_o1', 'tst_d_order', 'id', 'ID', 'varchar', NULL, 'N', 64, 0, 1),
('tst_a_o2', 'tst_d_order', 'orderNo', 'Order no', 'varchar', NULL, 'Y', 64, 0, 2),
('tst_a_o3', 'tst_d_order', 'amount', 'Amount', 'number', NULL, 'Y', 10, 2, 3),
('tst_a_o4', 'tst_d_order', 'orderDate', 'Order date', 'date', 'yyyy-MM-dd HH:mm:ss', 'Y', 0, 0, 4),
('tst_a_o5', 'tst_d_order', 'tenantId', 'Tenant', 'varchar', NULL, 'Y', 64, 0, 5),
('tst_a_a1', 'tst_d_addr', 'id', 'ID', 'varchar', NULL, 'N', 64, 0, 1),
('tst_a_a2', 'tst_d_addr', 'fk', 'Order', 'varchar', NULL, 'Y', 64, 0, 2),
('tst_a_a3', 'tst_d_addr', 'city', 'City', 'varchar', NULL, 'Y', 100, 0, 3),
('tst_a_i1', 'tst_d_item', 'id', 'ID', 'varchar', NULL, 'N', 64, 0, 1),
('tst_a_i2', 'tst_d_item', 'fk', 'Order', 'varchar', NULL, 'Y', 64, 0, 2),
('tst_a_i3', 'tst_d_item', 'name', 'Name', 'varchar', NULL, 'Y', 100, 0, 3),
('tst_a_i4', 'tst_d_item', 'qty', 'Qty', 'number', NULL, 'Y', 10, 0, 4),
('tst_a_i5', 'tst_d_item', 'itemDate', 'Item date', 'date', 'yyyy-MM-dd', 'Y', 0, 0, 5);

INSERT INTO bo_attr_column (id, def_id, attr_code, field_name) VALUES
('tst_c_o1', 'tst_d_order', 'id', 'ID_'),
('tst_c_o2', 'tst_d_order', 'orderNo', 'ORDER_NO_'),
('tst_c_o3', 'tst_d_order', 'amount', 'AMOUNT_'),
('tst_c_o4', 'tst_d_order', 'orderDate', 'ORDER_DATE_'),
('tst_c_o5', 'tst_d_order', 'tenantId', 'TENANT_ID_'),
('tst_c_a1', 'tst_d_addr', 'id', 'ID_'),
('tst_c_a2', 'tst_d_addr', 'fk', 'FK_'),
('tst_c_a3', 'tst_d_addr', 'city', 'CITY_'),
('tst_c_i1', 'tst_d_item', 'id', 'ID_'),
('tst_c_i2', 'tst_d_item', 'fk', 'FK_'),
('tst_c_i3', 'tst_d_item', 'name', 'NAME_'),
('tst_c_i4', 'tst_d_item', 'qty', 'QTY_'),
('tst_c_i5', 'tst_d_item', 'itemDate', 'ITEM_DATE_');

-- path = root id chain including the sub id
INSERT INTO bo_def_rel (id, parent_id, sub_id, fk, from_attr, relation, path) VALUES
('tst_r_addr', 'tst_d_order', 'tst_d_addr', 'fk', 'id', 'one2one', 'tst_d_order.tst_d_addr'),
('tst_r_item', 'tst_d_order', 'tst_d_item', 'fk', 'id', 'one2many', 'tst_d_order.tst_d_item');

INSERT INTO bo_identity (id, alias, name, cur_value, step) VALUES ('tst_i_no', 'tst_no', 'Test no', 0, 1);
