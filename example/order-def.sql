-- Example definition: order ex_order with a one-to-many sub ex_item. Earlier rows and tables go first, so it runs twice.
DELETE FROM bo_column WHERE table_id IN (SELECT id FROM bo_table WHERE def_code LIKE 'ex\_%');
DELETE FROM bo_table_rel WHERE parent_id IN (SELECT id FROM bo_table WHERE def_code LIKE 'ex\_%');
DELETE FROM bo_table WHERE def_code LIKE 'ex\_%';
DELETE FROM bo_attr_column WHERE def_id LIKE 'ex\_%';
DELETE FROM bo_attr WHERE def_id LIKE 'ex\_%';
DELETE FROM bo_def_rel WHERE parent_id LIKE 'ex\_%';
DELETE FROM bo_def WHERE id LIKE 'ex\_%';
DROP TABLE IF EXISTS t_ex_order, t_ex_item;

INSERT INTO bo_def (id, code, name, version, data_format, bo_type, status, is_create_table, pk, is_main, create_time) VALUES
('ex_d_order', 'ex_order', 'Order', 1, 'json', 'OBJECT', 'ACTIVED', 'Y', 'id', 'Y', now()),
('ex_d_item', 'ex_item', 'Item', 1, 'json', 'OBJECT', 'ACTIVED', 'Y', 'id', 'N', now());

INSERT INTO bo_attr (id, def_id, code, name, data_type, format, is_null, attr_length, precision, sn) VALUES
('ex_a_o1', 'ex_d_order', 'id', 'ID', 'varchar', NULL, 'N', 64, 0, 1),
('ex_a_o2', 'ex_d_order', 'orderNo', 'Order no', 'varchar', NULL, 'Y', 64, 0, 2),
('ex_a_o3', 'ex_d_order', 'amount', 'Amount', 'number', NULL, 'Y', 10, 2, 3),
('ex_a_o4', 'ex_d_order', 'orderDate', 'Order date', 'date', 'yyyy-MM-dd HH:mm:ss', 'Y', 0, 0, 4),
('ex_a_i1', 'ex_d_item', 'id', 'ID', 'varchar', NULL, 'N', 64, 0, 1),
('ex_a_i2', 'ex_d_item', 'fk', 'Order', 'varchar', NULL, 'Y', 64, 0, 2),
('ex_a_i3', 'ex_d_item', 'name', 'Name', 'varchar', NULL, 'Y', 100, 0, 3),
('ex_a_i4', 'ex_d_item', 'qty', 'Qty', 'number', NULL, 'Y', 10, 0, 4);

INSERT INTO bo_attr_column (id, def_id, attr_code, field_name) VALUES
('ex_c_o1', 'ex_d_order', 'id', 'ID_'),
('ex_c_o2', 'ex_d_order', 'orderNo', 'ORDER_NO_'),
('ex_c_o3', 'ex_d_order', 'amount', 'AMOUNT_'),
('ex_c_o4', 'ex_d_order', 'orderDate', 'ORDER_DATE_'),
('ex_c_i1', 'ex_d_item', 'id', 'ID_'),
('ex_c_i2', 'ex_d_item', 'fk', 'FK_'),
('ex_c_i3', 'ex_d_item', 'name', 'NAME_'),
('ex_c_i4', 'ex_d_item', 'qty', 'QTY_');

INSERT INTO bo_def_rel (id, parent_id, sub_id, fk, from_attr, relation, path) VALUES
('ex_r_item', 'ex_d_order', 'ex_d_item', 'fk', 'id', 'one2many', 'ex_d_order.ex_d_item');
