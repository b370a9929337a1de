
-- End of ${root.tableName}
